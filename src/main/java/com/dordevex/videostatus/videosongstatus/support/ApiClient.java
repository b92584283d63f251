package com.dordevex.videostatus.videosongstatus.support;

import a.a.a.a.e_2;

import android.text.Html;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lazily created on first use.
 */
public class ApiClient {
    private static ApiClient instance;
    private com.a.a.a.a_2 httpClient;

    private ApiClient() {
        httpClient = new com.a.a.a.a_2();
    }

    public static ApiClient getInstance() {
        if (instance == null) {
            instance = new ApiClient();
        }
        return instance;
    }

    public void requestJson(String url, final ApiCallback callback) {

        httpClient.a(120 * 1000);
        httpClient.a(url, new com.a.a.a.c() {

            @Override
            public void a(int statusCode, e_2[] headers, byte[] responseBody) {
                try {
                    // The body is decoded as UTF-8 and passed through Html.fromHtml before
                    // parsing, so HTML entities become plain characters first. If parsing fails,
                    // the error is printed and the callback is never called.
                    callback.onResponse(statusCode, headers, new JSONObject( Html.fromHtml(new String(responseBody, "UTF-8")).toString()));
                } catch (JSONException e) {
                    e.printStackTrace();

                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();

                }
            }

            @Override
            public void a(int statusCode, e_2[] headers, byte[] responseBody, Throwable error) {


            }

            @Override
            public void a() {

            }

            @Override
            public void a(int statusCode) {


            }
        });
    }

}
