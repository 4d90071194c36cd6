/*
 * Stand-in for the relocated VolleyPlus library (not served by any registry): reads response headers.
 */
package com.dalvovo.ekycvideouploading.volley.toolbox;

import com.dalvovo.ekycvideouploading.volley.Cache;
import com.dalvovo.ekycvideouploading.volley.NetworkResponse;

import java.util.Map;

public class HttpHeaderParser {
    public static Cache.Entry parseCacheHeaders(NetworkResponse response) {
        Cache.Entry entry = new Cache.Entry();
        entry.data = response.data;
        entry.responseHeaders = response.headers;
        return entry;
    }

    /** The charset of the Content-Type header, ISO-8859-1 (HTTP's default) when none is named. */
    public static String parseCharset(Map<String, String> headers) {
        String contentType = headers.get("Content-Type");
        if (contentType != null) {
            for (String param : contentType.split(";")) {
                String[] pair = param.trim().split("=", 2);
                if (pair.length == 2 && pair[0].equalsIgnoreCase("charset")) return pair[1].trim();
            }
        }
        return "ISO-8859-1";
    }
}
