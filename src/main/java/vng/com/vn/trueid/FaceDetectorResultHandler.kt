/*
 * Turns face-detector callbacks into state on a SelfiePassiveFragment. That state covers whether a
 * photo may be taken, when the last rejection happened, the auto-capture countdown, and the
 * no-face timeout clock held in startTime. Every rejecting callback stops the countdown and clears
 * isAvailableTakePhoto, while onFaceFit enables capture and starts the countdown. The error labels
 * for multiple faces and closed eyes come from the companion helpers, posted to the UI thread
 * because they write to views.
 */
package vng.com.vn.trueid

import android.graphics.Color
import android.util.Log
import vng.com.vn.trueid.models.SecurityEx
import vng.com.vn.trueid.utils.Helpers

internal class FaceDetectorResultHandler(private val fragment: SelfiePassiveFragment) : FaceMaskDetector.DetectionListener {

    override fun onMultipleFaces() {
        // Resetting startTime to 0 makes the next onNoFace open a fresh timeout window.
        fragment.startTime = 0L
        fragment.stopCountDown()
        fragment.isAvailableTakePhoto = false
        // lastPhotoTime records when this rejection happened, alongside the disabled capture flag.
        fragment.lastPhotoTime = System.currentTimeMillis()
        fragment.hostActivity.runOnUiThread { showFaceError(fragment) }
    }

    /**
     * Unlike the other rejections, this one leaves startTime as it is, so a running no-face clock
     * keeps counting. It hands tooSmall to the fragment's own feedback instead of posting a label.
     */
    override fun onFaceNotFit(tooSmall: Boolean) {
        fragment.isAvailableTakePhoto = false
        fragment.lastPhotoTime = System.currentTimeMillis()
        fragment.stopCountDown()
        fragment.showFaceFeedback(tooSmall)
    }

    override fun onEyesClosed() {
        // This is the same clock reset as for multiple faces, so closed eyes also restart the
        // no-face window.
        fragment.startTime = 0L
        fragment.stopCountDown()
        fragment.isAvailableTakePhoto = false
        fragment.lastPhotoTime = System.currentTimeMillis()
        fragment.hostActivity.runOnUiThread {
            showEyesCloseError(fragment)
        }
    }

    override fun onFaceFit() {
        fragment.startTime = 0
        Log.e(fragment.logTag,"FaceDetectorProcessor success ")
        // frameTime marks when the well-placed face was seen, and capture is enabled before the
        // countdown starts.
        fragment.frameTime = System.currentTimeMillis()
        fragment.isAvailableTakePhoto = true
        fragment.startAutoCaptureCountDown()
        fragment.notifyFaceGood()
    }

    override fun onNoFace() {
        // The first call starts the clock, and later calls measure against it. Once 60 000 ms
        // have passed, the progress view is stopped and TIME_OUT is raised.
        if (fragment.startTime == 0L) {
            fragment.startTime = System.currentTimeMillis()
        }
        if (fragment.startTime > 0) {
            val dt = System.currentTimeMillis() - fragment.startTime
            // startTime stays set after the timeout. Each later onNoFace call at or past 60 s
            // therefore raises TIME_OUT again, until onMultipleFaces, onEyesClosed or onFaceFit
            // resets the clock.
            if (dt >= 60 * 1000) {
                // Stop timer
                fragment.viewBinding!!.maskView.stopTask = true
                fragment.viewModel.handleSecurityError(
                    SecurityEx.TIME_OUT
                )
            }
        }
    }

    companion object {
        /**
         * Sets the closed-eyes message, parsed as HTML, then colors it. It uses errorTextColor
         * from configUI if that starts with '#' and has 7 or 9 characters, the #RRGGBB and
         * #AARRGGBB forms Color.parseColor accepts. Otherwise it uses the error color resource, or
         * white when Helpers has no activity.
         */
        fun showEyesCloseError(fragment: SelfiePassiveFragment) {
            fragment.viewBinding!!.faceResultLabel.setTextFromResource(R.string.true_eyes_close)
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
            fragment.viewBinding!!.faceResultLabel.setTextColor(
                Color.parseColor(
                    validConfigColor ?: defaultColor
                )
            )
        }

        /**
         * Applies the same color rules as showEyesCloseError to the more-than-one-face message.
         * The caller must run it on the UI thread because it writes to views.
         */
        fun showFaceError(fragment: SelfiePassiveFragment) {
            fragment.viewBinding!!.faceResultLabel.setTextFromResource(R.string.true_error_than_a_face)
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
            fragment.viewBinding!!.faceResultLabel.setTextColor(
                Color.parseColor(
                    validConfigColor ?: defaultColor
                )
            )
        }
    }
}
