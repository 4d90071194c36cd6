/*
 * Stand-in for ML Kit's FaceDetectorOptions (com.google.mlkit:face-detection is not served):
 * the modes the callers set. See FaceDetector for what the stand-in detector does with them.
 */
package com.google.mlkit.vision.face;

import androidx.annotation.NonNull;

/**
 * Builds an immutable set of detector modes, with the builder's defaults used for any mode that is
 * not set.
 */
public class FaceDetectorOptions {
    public static final int LANDMARK_MODE_NONE = 1;
    public static final int LANDMARK_MODE_ALL = 2;
    public static final int CONTOUR_MODE_NONE = 1;
    public static final int CONTOUR_MODE_ALL = 2;
    public static final int CLASSIFICATION_MODE_NONE = 1;
    public static final int CLASSIFICATION_MODE_ALL = 2;
    public static final int PERFORMANCE_MODE_FAST = 1;
    public static final int PERFORMANCE_MODE_ACCURATE = 2;

    final int landmarkMode;
    final int contourMode;
    final int classificationMode;
    final int performanceMode;
    final boolean tracking;

    private FaceDetectorOptions(Builder b) {
        landmarkMode = b.landmarkMode;
        contourMode = b.contourMode;
        classificationMode = b.classificationMode;
        performanceMode = b.performanceMode;
        tracking = b.tracking;
    }

    @NonNull
    @Override
    public String toString() {
        return "FaceDetectorOptions{landmarkMode=" + landmarkMode + ", contourMode=" + contourMode
                + ", classificationMode=" + classificationMode + ", performanceMode=" + performanceMode
                + ", tracking=" + tracking + "}";
    }

    public static class Builder {
        private int landmarkMode = LANDMARK_MODE_NONE;
        private int contourMode = CONTOUR_MODE_NONE;
        private int classificationMode = CLASSIFICATION_MODE_NONE;
        private int performanceMode = PERFORMANCE_MODE_FAST;
        private boolean tracking;

        @NonNull
        public Builder setLandmarkMode(int mode) {
            landmarkMode = mode;
            return this;
        }

        @NonNull
        public Builder setContourMode(int mode) {
            contourMode = mode;
            return this;
        }

        @NonNull
        public Builder setClassificationMode(int mode) {
            classificationMode = mode;
            return this;
        }

        @NonNull
        public Builder setPerformanceMode(int mode) {
            performanceMode = mode;
            return this;
        }

        @NonNull
        public Builder enableTracking() {
            tracking = true;
            return this;
        }

        @NonNull
        public FaceDetectorOptions build() {
            return new FaceDetectorOptions(this);
        }
    }
}
