/*
 * Builds an accuracy-mode ML Kit face detector with eye-open classification and landmarks, and
 * plugs it into the FaceVisionProcessorBase pipeline. The constructor passes the mask view and
 * listener to bind, which fills both lateinit fields before anything reads them. reset shuts the
 * session down by raising both stop flags, clearing stats, cancelling the timer and closing the
 * detector.
 */
package vng.com.vn.trueid

import android.content.Context
import android.util.Log
import com.google.mlkit.vision.face.Face
import com.google.mlkit.vision.face.FaceDetection
import com.google.mlkit.vision.face.FaceDetector
import com.google.mlkit.vision.face.FaceDetectorOptions
import vng.com.vn.trueid.utils.Helpers
import vng.com.vn.trueid.views.SelfiePassiveMaskView

class FaceMaskDetector(
    context: Context,
    maskView: SelfiePassiveMaskView,
    listener: DetectionListener,
) : FaceVisionProcessorBase<List<Face>>(context) {
    var isRunning = false
    var isCompleted = false
    var isScaleSetUp = false
    var isFaceTooSmall = false
    val faceDetector: FaceDetector
    lateinit var maskView: SelfiePassiveMaskView
    lateinit var listener: DetectionListener
    val deltaWidth: Int
    val maxTurnAngle = 15

    override fun reset() {
        StopSignal.stopped.set(true)
        stopped = true
        resetStats()
        timer.cancel()
        // Because faceDetector is a val, closing it ends detection for this instance for good.
        faceDetector.close()
    }

    fun detectLeftOrRightTurn(number: Float): Float {
        // Both branches give the magnitude: 12f is negated to -12f and then made 12f, and -12f
        // becomes 12f, so a turn either way gives the same positive angle.
        return Math.abs(if (number > 0) number * -1 else number)
    }

    fun bind(maskView: SelfiePassiveMaskView, listener: DetectionListener) {
        this.maskView = maskView
        this.listener = listener
    }

    fun faceValidate(face: Face): Boolean {
        // Reads as !enabled || (left > 0.5 && right > 0.5), so with the eye check off every face
        // passes; otherwise each eye probability must be non-null or !! throws.
        return !TrueID.isSelfieEyesOpen() || face.leftEyeOpenProbability!! > 0.5 && face
            .rightEyeOpenProbability!! > 0.5
    }

    interface DetectionListener {
        fun onMultipleFaces()

        fun onFaceNotFit(tooSmall: Boolean)

        fun onEyesClosed()

        fun onFaceFit()

        fun onNoFace()
    }

    init {
        // Initialize the face detector
        val options = FaceDetectorOptions
            .Builder()
            .setClassificationMode(FaceDetectorOptions.CLASSIFICATION_MODE_ALL)
            .setPerformanceMode(FaceDetectorOptions.PERFORMANCE_MODE_ACCURATE)
            .setLandmarkMode(FaceDetectorOptions.LANDMARK_MODE_ALL)
            .setContourMode(FaceDetectorOptions.CONTOUR_MODE_NONE)
            .build()
        faceDetector = FaceDetection.getClient(options)
        bind(maskView, listener)
        Log.v("LogTagForTest", "Face detector options: $options")
        this.deltaWidth = Helpers.dpToPx(14)
    }
}
