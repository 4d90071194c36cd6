/*
 * Feedback codes a FaceAnalyzer reports about the face's position and state.
 */
package vn.ai.trueid.sdk;

public enum LivenessMessage {
    WITHIN,
    MOVE_CLOSER,
    MOVE_AWAY,
    FRAME_YOUR_FACE_IN_OVAL,
    NO_SMILE,
    LUMINOSITY,
    NO_FACE,
    EYES_CLOSED
}
