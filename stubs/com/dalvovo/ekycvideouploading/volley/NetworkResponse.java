/*
 * Stand-in for the relocated VolleyPlus library (not served by any registry): a raw HTTP response.
 */
package com.dalvovo.ekycvideouploading.volley;

import java.util.Map;

public class NetworkResponse {
    public final int statusCode;
    public final byte[] data;
    /** Header names compare ignoring case. */
    public final Map<String, String> headers;

    public NetworkResponse(int statusCode, byte[] data, Map<String, String> headers) {
        this.statusCode = statusCode;
        this.data = data;
        this.headers = headers;
    }
}
