/*
 * Builds the two kinds of Volley requests the module sends to its eKYC backend: a JSON
 * StringRequest for ordinary calls and a POST SimpleMultiPartRequest for file uploads. Both put
 * the endpoint from EkycModuleManager.ekycInfo in front of the given path, add the partner code
 * and a session token chosen by isLevel2(), turn off retries, and hand non-200 bodies to the
 * success listener as strings. ekycInfo is read when each request is built and again when its
 * headers are fetched, so it must be set before either factory is used.
 */
package com.dalvovo.ekycvideouploading.networks;

import android.content.Context;
import android.util.Log;

import com.google.gson.JsonObject;
import com.dalvovo.ekycvideouploading.Constants;
import com.dalvovo.ekycvideouploading.EkycModuleManager;
import com.dalvovo.ekycvideouploading.utils.Utils;
import com.dalvovo.ekycvideouploading.volley.DefaultRetryPolicy;
import com.dalvovo.ekycvideouploading.volley.NetworkResponse;
import com.dalvovo.ekycvideouploading.volley.Response;
import com.dalvovo.ekycvideouploading.volley.RetryPolicy;
import com.dalvovo.ekycvideouploading.volley.error.AuthFailureError;
import com.dalvovo.ekycvideouploading.volley.request.SimpleMultiPartRequest;
import com.dalvovo.ekycvideouploading.volley.request.StringRequest;
import com.dalvovo.ekycvideouploading.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class RequestManager {
    /**
     * Returns a request that has not been sent; the caller adds it to a queue. The context
     * parameter is not read. For GET, getEncodedParamString adds no separator of its own, so url
     * "/check?" with {id=5} gives endpoint + "/check?id=5".
     */
    static public StringRequest createRequest(
            Context context,
            int requestMethod,
            String url,
            final Map<String, String> request,
            Response.Listener listener,
            Response.ErrorListener errorListener) {

        // method 0 is GET: parameters go into the URL
        String urlWithParams = (requestMethod == 0 && request != null) ? EkycModuleManager.ekycInfo.getEndpoint() + url + Utils.getEncodedParamString(request) : EkycModuleManager.ekycInfo.getEndpoint() + url;
        return new StringRequest(requestMethod, urlWithParams, listener, errorListener) {
            @Override
            public String getBodyContentType() {
                return "application/json";
            }

            @Override
            public byte[] getBody() {
                // A null map sends no body. Otherwise each entry becomes a string property of one
                // flat JSON object, e.g. {name=A} gives {"name":"A"}, encoded as UTF-8.
                if (request == null) return null;
                try {
                    JsonObject bodyObject = new JsonObject();
                    for (String key : request.keySet()) {
                        bodyObject.addProperty(key, request.get(key));
                    }
                    return bodyObject.toString().getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    Log.d(Constants.LOG_TAG, "UnsupportedEncodingException body");
                    return null;
                }
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Headers are rebuilt on each call, so they reflect ekycInfo at send time. The
                // header name depends on the level (VIDEO_SESSION_TOKEN for level 2,
                // LEVEL1_SESSION_TOKEN otherwise), and both carry the same getToken() value.
                Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/json");
                params.put("Accept", "application/json");
                params.put("PARTNER_CODE", EkycModuleManager.ekycInfo.getPartnerCode());
                if (EkycModuleManager.ekycInfo.isLevel2()) {
                    params.put("VIDEO_SESSION_TOKEN", EkycModuleManager.ekycInfo.getToken());
                } else {
                    params.put("LEVEL1_SESSION_TOKEN", EkycModuleManager.ekycInfo.getToken());
                }
                return params;
            }

            @Override
            public RetryPolicy getRetryPolicy() {
                // With zero retries and a backoff of 1.0, a timeout after Constants.TIMEOUT_TIME
                // fails at once instead of sending the body again.
                return new DefaultRetryPolicy(Constants.TIMEOUT_TIME, 0, 1.0f);
            }

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                // A non-200 response that reaches here is decoded as UTF-8 and delivered as a
                // success, so listeners see error bodies as ordinary strings and must read any
                // error code from the content. The 200 path and a decoding failure fall back to
                // the default StringRequest parsing.
                if (response.statusCode != 200) {
                    try {
                        String responseString = new String(response.data, "UTF-8");
                        return Response.success(responseString, HttpHeaderParser.parseCacheHeaders(response));
                    } catch (UnsupportedEncodingException e) {
                        Log.d(Constants.LOG_TAG, "Parse error response failed");
                        return super.parseNetworkResponse(response);
                    }
                }
                return super.parseNetworkResponse(response);
            }
        };
    }

    static public SimpleMultiPartRequest createMultipartRequest(
            Context context,
            String url,
            Response.Listener listener,
            Response.ErrorListener errorListener) {

        // No query parameters are added here; the caller adds form fields and files to the
        // returned request.
        String urlWithParams = EkycModuleManager.ekycInfo.getEndpoint() + url;
        Log.d(Constants.LOG_TAG, "Multipart request url: " + urlWithParams);

        // method 1 is POST
        return new SimpleMultiPartRequest(1, urlWithParams, listener, errorListener) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("Accept", "*/*");
                if (EkycModuleManager.ekycInfo.isLevel2()) {
                    params.put("VIDEO_SESSION_TOKEN", EkycModuleManager.ekycInfo.getToken());
                } else {
                    params.put("LEVEL1_SESSION_TOKEN", EkycModuleManager.ekycInfo.getToken());
                }
                params.put("PARTNER_CODE", EkycModuleManager.ekycInfo.getPartnerCode());
                return params;
            }

            @Override
            public RetryPolicy getRetryPolicy() {
                // Uploads use their own timeout, Constants.TIMEOUT_UPLOAD_FILE, again with no
                // retries, so a large upload is not sent twice.
                return new DefaultRetryPolicy(Constants.TIMEOUT_UPLOAD_FILE, 0, 1.0f);
            }

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                // Handled as in createRequest: non-200 bodies reach the success listener as
                // strings.
                if (response.statusCode != 200) {
                    try {
                        String responseString = new String(response.data, "UTF-8");
                        return Response.success(responseString, HttpHeaderParser.parseCacheHeaders(response));
                    } catch (UnsupportedEncodingException e) {
                        Log.d(Constants.LOG_TAG, "Parse error response failed");
                        return super.parseNetworkResponse(response);
                    }
                }
                return super.parseNetworkResponse(response);
            }
        };
    }
}
