package com.dordevex.videostatus.videosongstatus.support;

import cz.msebera.android.httpclient.Header;

/**
 * Receives an answer of ApiClient2, its body decoded as UTF-8.
 */
public interface ResponseCallback {
    void onResponse(int statusCode, Header[] headers, String response);
}
