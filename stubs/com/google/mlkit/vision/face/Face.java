/* TEMPORARY stand-in for ML Kit face detection (com.google.mlkit.vision.face, not served): only so that this branch compiles until the liveness-SDK helper's stand-in lands in main, which replaces it. */
package com.google.mlkit.vision.face;
import android.graphics.Rect;
public class Face {
    public Rect getBoundingBox() { return new Rect(); }
    public float getHeadEulerAngleX() { return 0; }
    public float getHeadEulerAngleY() { return 0; }
    public float getHeadEulerAngleZ() { return 0; }
    public Float getLeftEyeOpenProbability() { return null; }
    public Float getRightEyeOpenProbability() { return null; }
    public Float getSmilingProbability() { return null; }
    public Integer getTrackingId() { return null; }
    public FaceLandmark getLandmark(int type) { return null; }
}
