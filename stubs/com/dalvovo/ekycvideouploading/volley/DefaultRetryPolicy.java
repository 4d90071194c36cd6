/*
 * Stand-in for the relocated VolleyPlus library (not served by any registry): a time-out that grows by
 * the backoff multiplier on each of at most maxNumRetries further attempts.
 */
package com.dalvovo.ekycvideouploading.volley;

import com.dalvovo.ekycvideouploading.volley.error.VolleyError;

public class DefaultRetryPolicy implements RetryPolicy {
    public static final int DEFAULT_TIMEOUT_MS = 2500;

    private int currentTimeoutMs;
    private int retryCount;
    private final int maxNumRetries;
    private final float backoffMultiplier;

    public DefaultRetryPolicy(int initialTimeoutMs, int maxNumRetries, float backoffMultiplier) {
        this.currentTimeoutMs = initialTimeoutMs;
        this.maxNumRetries = maxNumRetries;
        this.backoffMultiplier = backoffMultiplier;
    }

    @Override
    public int getCurrentTimeout() {
        return currentTimeoutMs;
    }

    @Override
    public void retry(VolleyError error) throws VolleyError {
        if (retryCount++ >= maxNumRetries) throw error;
        currentTimeoutMs += (int) (currentTimeoutMs * backoffMultiplier);
    }
}
