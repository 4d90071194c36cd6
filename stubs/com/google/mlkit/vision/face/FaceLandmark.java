/*
 * Stand-in for ML Kit's FaceLandmark (com.google.mlkit:face-detection is not served). The stand-in
 * detector finds the eyes only; the type numbers are the ones the callers log by name.
 */
package com.google.mlkit.vision.face;

import android.graphics.PointF;

import androidx.annotation.NonNull;

public class FaceLandmark {
    public static final int LEFT_EYE = 4;
    public static final int RIGHT_EYE = 10;

    private final PointF position;

    FaceLandmark(PointF position) {
        this.position = position;
    }

    @NonNull
    public PointF getPosition() {
        return position;
    }
}
