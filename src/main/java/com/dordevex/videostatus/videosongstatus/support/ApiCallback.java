package com.dordevex.videostatus.videosongstatus.support;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

/**
 * Receives an answer of ApiClient, parsed as a JSON object.
 */
public interface ApiCallback {
    void onResponse(int statusCode, Header[] headers, JSONObject response);
}
