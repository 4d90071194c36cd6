/*
 * Stand-in for ML Kit's Face (com.google.mlkit:face-detection is not served): what the stand-in
 * FaceDetector found. Probabilities are null without classification, landmarks null without
 * landmark mode, the tracking id null without tracking.
 */
package com.google.mlkit.vision.face;

import android.graphics.Rect;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class Face {
    private final Rect boundingBox;
    private final float eulerX;
    private final float eulerY;
    private final float eulerZ;
    private final Float smiling;
    private final Float leftEyeOpen;
    private final Float rightEyeOpen;
    private final Integer trackingId;
    private final FaceLandmark leftEye;
    private final FaceLandmark rightEye;

    Face(Rect boundingBox, float eulerX, float eulerY, float eulerZ, Float smiling, Float leftEyeOpen,
         Float rightEyeOpen, Integer trackingId, FaceLandmark leftEye, FaceLandmark rightEye) {
        this.boundingBox = boundingBox;
        this.eulerX = eulerX;
        this.eulerY = eulerY;
        this.eulerZ = eulerZ;
        this.smiling = smiling;
        this.leftEyeOpen = leftEyeOpen;
        this.rightEyeOpen = rightEyeOpen;
        this.trackingId = trackingId;
        this.leftEye = leftEye;
        this.rightEye = rightEye;
    }

    @NonNull
    public Rect getBoundingBox() {
        return boundingBox;
    }

    public float getHeadEulerAngleX() {
        return eulerX;
    }

    public float getHeadEulerAngleY() {
        return eulerY;
    }

    public float getHeadEulerAngleZ() {
        return eulerZ;
    }

    @Nullable
    public Float getSmilingProbability() {
        return smiling;
    }

    @Nullable
    public Float getLeftEyeOpenProbability() {
        return leftEyeOpen;
    }

    @Nullable
    public Float getRightEyeOpenProbability() {
        return rightEyeOpen;
    }

    @Nullable
    public Integer getTrackingId() {
        return trackingId;
    }

    @Nullable
    public FaceLandmark getLandmark(int type) {
        // Only the two eye types can give a landmark here, so any other type gives null; ML Kit in
        // landmark mode all also returns others, such as the nose base and the mouth corners.
        return type == FaceLandmark.LEFT_EYE ? leftEye : type == FaceLandmark.RIGHT_EYE ? rightEye : null;
    }
}
