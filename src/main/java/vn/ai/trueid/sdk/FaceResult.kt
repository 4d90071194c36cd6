/*
 * Snapshot of one detected face: tracking id, box, head angles, smile and eye-open probabilities
 * and eye landmarks, plus the frame's luminosity and crop rectangle.
 */
package vn.ai.trueid.sdk

import android.graphics.Rect

import com.google.mlkit.vision.face.FaceLandmark

data class FaceResult(
    val trackingId: Int?,
    val bounds: Rect,
    val headEulerAngleX: Float,
    val headEulerAngleY: Float,
    val headEulerAngleZ: Float,
    val smilingProbability: Float?,
    val rightEyeOpenProbability: Float?,
    val leftEyeOpenProbability: Float?,
    val luminosity: Float?,
    val imageRect: Rect?,
    val landmarkLeftEye: FaceLandmark?,
    val landmarkRightEye: FaceLandmark?,
)
