/*
 * Stand-in for the relocated VolleyPlus library (not served by any registry): the cache entry a parsed
 * response carries. This stand-in keeps no cache; an entry only holds what the response gave.
 */
package com.dalvovo.ekycvideouploading.volley;

import java.util.Map;

public interface Cache {
    class Entry {
        public byte[] data;
        public Map<String, String> responseHeaders;
    }
}
