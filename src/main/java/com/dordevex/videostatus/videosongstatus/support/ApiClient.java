/*
 * Lazily created singleton wrapping one shared AsyncHttpClient that fetches a URL and hands the
 * body to an ApiCallback as a JSONObject. Before parsing, the body is decoded as UTF-8 and passed
 * through Html.fromHtml, which decodes HTML entities and drops markup.
 */
package com.dordevex.videostatus.videosongstatus.support;

import cz.msebera.android.httpclient.Header;

import android.text.Html;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiClient {
    private static ApiClient instance;
    private com.loopj.android.http.AsyncHttpClient httpClient;

    private ApiClient() {
        httpClient = new com.loopj.android.http.AsyncHttpClient();
    }

    public static ApiClient getInstance() {
        if (instance == null) {
            instance = new ApiClient();
        }
        return instance;
    }

    public void requestJson(String url, final ApiCallback callback) {

        // The 120 second timeout is set on the shared client on every call, so it applies to all
        // requests made through it.
        httpClient.setTimeout(120 * 1000);
        httpClient.get(url, new com.loopj.android.http.AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    callback.onResponse(statusCode, headers, new JSONObject( Html.fromHtml(new String(responseBody, "UTF-8")).toString()));
                } catch (JSONException e) {
                    e.printStackTrace();

                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();

                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {


            }

            @Override
            public void onStart() {

            }

            @Override
            public void onRetry(int statusCode) {


            }
        });
    }

}
