/*
 * Names the stages of a liveness check, each one declared with a readable label.
 */
package vn.ai.trueid.sdk;

public enum LivenessStep {
    STEP_LUMINOSITY("Luminosity"),
    STEP_N0_SMILE("No Smile"),
    STEP_HEAD_FRONTAL("Head Stay Frontal"),
    STEP_FIRST_CHECK("First Check"),
    STEP_BLINK("Blink"),
    STEP_ZOOM_IN("Zoom in"),
    STEP_ZOOM_OUT("Zoom out");

    // The label is not stored.
    LivenessStep(String name) {
    }
}
