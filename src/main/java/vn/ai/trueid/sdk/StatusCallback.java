package vn.ai.trueid.sdk;

/**
 * Callback for two status events of the overlay: the status text is to hide, and a step is completed.
 */
public interface StatusCallback {
    void onHideStatus();

    void onStepCompleted();
}
