package vn.ai.trueid.sdk;

/**
 * Callback for two status events: onStart and onStop2.
 */
public interface StatusCallback {
    void onStart();

    void onStop2();
}
