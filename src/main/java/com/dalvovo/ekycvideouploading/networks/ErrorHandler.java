/*
 * Each failed request reaches onErrorResponse, which hides the loading dialog, logs the error and
 * then calls exactly one callback. The checks run in order: the two error types, then a missing
 * response, then status 500 or above. Only a response below 500 has its body parsed as
 * AppNetworkResponse. A body that is not JSON, parses to null or has no errorCode falls back to
 * onServerError.
 */
package com.dalvovo.ekycvideouploading.networks;

import android.content.Context;
import android.util.Log;

import com.dalvovo.ekycvideouploading.Constants;
import com.dalvovo.ekycvideouploading.models.AppNetworkResponse;
import com.dalvovo.ekycvideouploading.utils.Utils;
import com.dalvovo.ekycvideouploading.volley.Response;
import com.dalvovo.ekycvideouploading.volley.error.NoConnectionError;
import com.dalvovo.ekycvideouploading.volley.error.TimeoutError;
import com.dalvovo.ekycvideouploading.volley.error.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.nio.charset.StandardCharsets;

/**
 * Hides the loading dialog and sorts a failed request into one callback: no connection, time-out,
 * other network failure, server failure (5xx), or a business error body from the server. Callers
 * override the callbacks they handle; the others do nothing.
 */
public class ErrorHandler implements Response.ErrorListener {

    /**
     * The context is neither kept nor used.
     */
    public ErrorHandler(Context context) {
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Utils.hideLoading();
        Log.d(Constants.LOG_TAG, "Request failed: " + error);
        if (error instanceof NoConnectionError) {
            onNoConnection();
        } else if (error instanceof TimeoutError) {
            onConnectionTimeout();
        } else if (error.networkResponse == null) {
            onNetworkError();
        } else if (error.networkResponse.statusCode >= 500) {
            // For example, a 503 lands here without its body being read, while a 400 goes on to be
            // parsed.
            onServerError();
        } else {
            AppNetworkResponse response = null;
            try {
                // Decoded as UTF-8; Gson returns null for an empty body, which then reaches
                // onServerError.
                response = new Gson().fromJson(new String(error.networkResponse.data, StandardCharsets.UTF_8), AppNetworkResponse.class);
            } catch (JsonParseException e) {
                Log.d(Constants.LOG_TAG, "Error body is not JSON");
            }
            if (response != null && response.getErrorCode() != null) {
                onError(response);
            } else {
                onServerError();
            }
        }
    }

    /**
     * Gets only a parsed body with a non-null errorCode, which BusinessError.convertFromValue can
     * map.
     */
    public void onError(AppNetworkResponse response) {
    }

    public void onNoConnection() {
    }

    public void onConnectionTimeout() {
    }

    public void onNetworkError() {
    }

    public void onServerError() {
    }
}
