/* TEMPORARY stand-in for ML Kit face detection (com.google.mlkit.vision.face, not served): only so that this branch compiles until the liveness-SDK helper's stand-in lands in main, which replaces it. */
package com.google.mlkit.vision.face;
public class FaceDetectorOptions {
    public static final int CLASSIFICATION_MODE_ALL = 2, PERFORMANCE_MODE_ACCURATE = 2, LANDMARK_MODE_ALL = 2, CONTOUR_MODE_NONE = 1;
    public static class Builder {
        public Builder setClassificationMode(int m) { return this; }
        public Builder setPerformanceMode(int m) { return this; }
        public FaceDetectorOptions build() { return new FaceDetectorOptions(); }
    }
}
