package com.dordevex.videostatus.videosongstatus.support;

import cz.msebera.android.httpclient.Header;

import java.nio.charset.StandardCharsets;

/**
 * The String twin of ApiClient, lazily created on first use.
 */
public class ApiClient2 {
    private static ApiClient2 instance;
    private com.loopj.android.http.AsyncHttpClient httpClient;

    private ApiClient2() {
        httpClient = new com.loopj.android.http.AsyncHttpClient();
        // Callers encode their query values; the client's own re-encoding would decode an
        // encoded '&' or '#' in a value back into a separator.
        httpClient.setURLEncodingEnabled(false);
    }

    public static ApiClient2 getInstance() {
        if (instance == null) {
            instance = new ApiClient2();
        }
        return instance;
    }

    public void get(String url, final ResponseCallback callback) {

        httpClient.setTimeout(120 * 1000);
        httpClient.get(url, new com.loopj.android.http.AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                callback.onResponse(statusCode, headers, new String(responseBody, StandardCharsets.UTF_8));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

            }
        });
    }

}
