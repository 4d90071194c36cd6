/*
 * Judges camera frames for a face liveness step by testing whether a detected face box lies inside
 * an anchor box, and reports each outcome through two callbacks: a LivenessMessage and a
 * step-valid flag. The plain check stops at that containment test. The config-driven check then
 * runs eye-open, smile, luminosity and size tests in that order, and stops at the first one that
 * fails.
 */
package vn.ai.trueid.sdk

import android.graphics.Rect
import android.util.Log
import vn.ai.trueid.sdk.presentation.domain.configs.LivenessConfig

class FaceStepChecker : FaceAnalyzer<FaceResult> {
    override fun hasTooManyFaces(results: List<FaceResult>): Boolean {
        // Returns true only with five or more results.
        return results.size > 4
    }

    override fun detectFaces(
        face: FaceResult,
        boundingRect: BoundingBox,
        heightAnchorBounds: BoundingBox,

        callback: (LivenessMessage) -> Unit,
        callbackIsStepValid: (Boolean) -> Unit
    ) {
        // toInt truncates, so for positive coordinates a left edge of 10.7 becomes 10 and a right
        // edge of 200.7 becomes 200. The containment test is therefore slightly looser on the left
        // and top and slightly tighter on the right and bottom.
        val anchorRect = Rect(
            heightAnchorBounds.left.toInt(),
            heightAnchorBounds.top.toInt(),
            heightAnchorBounds.right.toInt(),
            heightAnchorBounds.bottom.toInt()
        )
        val isFaceInBoundary =
            boundingRect.left >= anchorRect.left && boundingRect.top >= anchorRect.top && boundingRect.right <= anchorRect.right && boundingRect.bottom <= anchorRect.bottom

        Log.e("Trueid", "checkStepFistCheck : isWithin" + isFaceInBoundary)

        // Here the flag is reported before the message, while the passing branch of the config
        // variant reports the message first.
        if (isFaceInBoundary) {
            callbackIsStepValid(true)
            callback(LivenessMessage.WITHIN)

        } else {
            callbackIsStepValid(false)
            callback(LivenessMessage.NO_FACE)
        }


    }

    override fun detectFacesWithConfig(
        face: FaceResult,
        boundingRect: BoundingBox,
        heightAnchorBounds: BoundingBox,
        config: LivenessConfig,
        callback: (LivenessMessage) -> Unit,
        callbackIsStepValid: (Boolean) -> Unit
    ) {
        val anchorRect = Rect(
            heightAnchorBounds.left.toInt(),
            heightAnchorBounds.top.toInt(),
            heightAnchorBounds.right.toInt(),
            heightAnchorBounds.bottom.toInt()
        )

        // Check if the face bounding box fits inside the anchor bounds
        val isFaceInBoundary =
            boundingRect.left >= anchorRect.left && boundingRect.top >= anchorRect.top && boundingRect.right <= anchorRect.right && boundingRect.bottom <= anchorRect.bottom


        Log.d("Trueid", "checkStepZoomIn  isWithin " + isFaceInBoundary)

        if (isFaceInBoundary) {
            val leftEyeOpen = face.leftEyeOpenProbability
            val rightEyeOpen = face.rightEyeOpenProbability
            // If either eye probability is null, the eye test is skipped rather than failed.
            if (leftEyeOpen != null && rightEyeOpen != null) {
                val isEyeOpen =
                    leftEyeOpen > config.eyeOpenProbability && rightEyeOpen > config.eyeOpenProbability

                if (!isEyeOpen) {
                    callback(LivenessMessage.EYES_CLOSED)
                    callbackIsStepValid(false)
                    return
                }
            }

            val smiling = face.smilingProbability
            val isSmiling = smiling != null && smiling > config.smileProbability
            // A smileProbability of zero turns this test off; otherwise a smile probability above
            // the threshold ends the step with NO_SMILE.
            if (isSmiling && config.smileProbability != 0f) {
                callback(LivenessMessage.NO_SMILE)
                callbackIsStepValid(false)
                return
            }

            // The luminosity threshold is scaled to the 0-255 range
            val luminosity = face.luminosity
            // With a luminosityProbability of 0.4, the face luminosity must exceed 102; a null
            // luminosity makes let yield null, which goes to booleanOrFalse.
            val isLuminosity =
                SdkUtils.booleanOrFalse(luminosity?.let { it > config.luminosityProbability * 255 })
            if (!isLuminosity) {
                callback(LivenessMessage.LUMINOSITY)
                callbackIsStepValid(false)
                return
            }
            // The face counts as too far when it covers less than 45% of the anchor area
            val isTooFar =
                (boundingRect.right - boundingRect.left) * (boundingRect.bottom - boundingRect.top) < (heightAnchorBounds.right - heightAnchorBounds.left) * (heightAnchorBounds.bottom - heightAnchorBounds.top) * 0.45

            Log.e("Trueid", "checkMoveClose : isLessThan50 " + isTooFar)
            // The area test uses the unrounded heightAnchorBounds, so a 200x300 anchor gives a
            // cutoff of 27000 and a 150x170 face (25500) gets MOVE_CLOSER.
            if (isTooFar) {
                callback(LivenessMessage.MOVE_CLOSER)
                callbackIsStepValid(false)
            } else {
                callback(LivenessMessage.WITHIN)

                callbackIsStepValid(true)
            }


        } else {
            // This is the reverse containment: when the anchor lies entirely inside the face box,
            // the face overflows the oval and the user is told to move away, while any other
            // overlap or miss gets FRAME_YOUR_FACE_IN_OVAL.
            val isFaceCenter =
                anchorRect.left >= boundingRect.left && anchorRect.top >= boundingRect.top && anchorRect.right <= boundingRect.right && anchorRect.bottom <= boundingRect.bottom

            if (isFaceCenter) {
                callbackIsStepValid(false)
                callback(LivenessMessage.MOVE_AWAY)
            } else {
                Log.d("Trueid", "checkStepZoomIn  FRAME_YOUR_FACE_IN_OVAL " + isFaceCenter)
                callbackIsStepValid(false)
                callback(LivenessMessage.FRAME_YOUR_FACE_IN_OVAL)
            }
        }
    }


}
