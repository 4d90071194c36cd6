package vng.com.vn.trueid

import android.graphics.Color
import android.util.Log
import vng.com.vn.trueid.models.SecurityEx
import vng.com.vn.trueid.utils.Helpers

/**
 * Maps detector callbacks onto the selfie fragment's state. Every path that ends a capture clears
 * isAvailableTakePhoto and stamps lastPhotoTime.
 */
internal class FaceDetectorResultHandler(private val processor: SelfiePassiveFragment) : FaceMaskDetector.DetectionListener {

    override fun onMultipleFaces() {
        // Resetting startTime to 0 makes the next onNoFace open a fresh timeout window.
        processor.startTime = 0L
        processor.stopCountDown()
        processor.isAvailableTakePhoto = false
        processor.lastPhotoTime = System.currentTimeMillis()
        // View changes must run on the UI thread, so they are posted there.
        processor.hostActivity.runOnUiThread { showFaceError(processor) }
    }

    override fun onFaceNotFit(tooSmall: Boolean) {
        processor.isAvailableTakePhoto = false
        processor.lastPhotoTime = System.currentTimeMillis()
        processor.stopCountDown()
        processor.showFaceFeedback(tooSmall)
    }

    override fun onEyesClosed() {
        processor.startTime = 0L
        processor.stopCountDown()
        processor.isAvailableTakePhoto = false
        processor.lastPhotoTime = System.currentTimeMillis()
        processor.hostActivity.runOnUiThread {
            showEyesCloseError(processor)
        }
    }

    override fun onFaceFit() {
        processor.startTime = 0
        Log.e(processor.logTag,"FaceDetectorProcessor success ")
        processor.frameTime = System.currentTimeMillis()
        processor.isAvailableTakePhoto = true
        processor.startAutoCaptureCountDown()
        processor.notifyFaceGood()
    }

    override fun onNoFace() {
        // The first call starts the clock, and later calls measure against it. Once 60 000 ms
        // have passed, the progress view is stopped and TIME_OUT is raised.
        if (processor.startTime == 0L) {
            processor.startTime = System.currentTimeMillis()
        }
        if (processor.startTime > 0) {
            val dt = System.currentTimeMillis() - processor.startTime
            if (dt >= 60 * 1000) {
                // Stop timer
                processor.viewBinding!!.maskView.stopTask = true
                processor.viewModel.handleSecurityError(
                    SecurityEx.TIME_OUT
                )
            }
        }
    }

    companion object {
        fun showEyesCloseError(processor: SelfiePassiveFragment) {
            processor.viewBinding!!.faceResultLabel.setTextFromResource(R.string.true_eyes_close)
            // The fallback color is the error color resource, or white when no activity is
            // available.
            val defaultColor = if (Helpers.hasActivity()) Helpers.getActivity()
                .getString(R.color.true_error_color) else "#FFFFFF"
            var validConfigColor: String? = null
            if (TrueID.configUI.has("errorTextColor")) {
                val configColor = TrueID.configUI.getString("errorTextColor")
                // Only lengths 7 or 9 after '#' are accepted, the #RRGGBB and #AARRGGBB forms
                // Color.parseColor reads. Anything else uses the fallback.
                if (configColor.startsWith("#") && (configColor.length == 7 || configColor.length == 9)) {
                    validConfigColor = TrueID.configUI.getString(
                        "errorTextColor"
                    )
                }
            }
            processor.viewBinding!!.faceResultLabel.setTextColor(
                Color.parseColor(
                    validConfigColor ?: defaultColor
                )
            )
        }

        fun showFaceError(processor: SelfiePassiveFragment) {
            processor.viewBinding!!.faceResultLabel.setTextFromResource(R.string.true_error_than_a_face)
            val defaultColor = if (Helpers.hasActivity()) Helpers.getActivity()
                .getString(R.color.true_error_color) else "#FFFFFF"
            var validConfigColor: String? = null
            if (TrueID.configUI.has("errorTextColor")) {
                val configColor = TrueID.configUI.getString("errorTextColor")
                if (configColor.startsWith("#") && (configColor.length == 7 || configColor.length == 9)) {
                    validConfigColor = TrueID.configUI.getString(
                        "errorTextColor"
                    )
                }
            }
            processor.viewBinding!!.faceResultLabel.setTextColor(
                Color.parseColor(
                    validConfigColor ?: defaultColor
                )
            )
        }
    }
}
