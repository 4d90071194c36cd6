/* TEMPORARY stand-in for ML Kit face detection (com.google.mlkit.vision.face, not served): only so that this branch compiles until the liveness-SDK helper's stand-in lands in main, which replaces it. */
package com.google.mlkit.vision.face;
import android.graphics.PointF;
public class FaceLandmark { public PointF getPosition() { return new PointF(); } }
