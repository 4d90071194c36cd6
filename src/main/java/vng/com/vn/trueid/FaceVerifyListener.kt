/*
 * Receives the outcome of the face-verification request for a SelfiePassiveFragment and updates
 * its screen. On success it finishes the progress mask, releases the camera and moves the view
 * model to the next step. On an error with a code above 400, it stores the error in
 * TrueIdSessionState and completes with null. On any other error, it asks the fragment to record a
 * retry, and shows the error only when recordRetry() returns false. View changes are posted to the
 * host activity's UI thread, while the view model calls run on the callback's thread.
 */
package vng.com.vn.trueid

import android.graphics.Color
import android.os.Handler
import android.os.Looper
import vng.com.vn.trueid.models.TrueError
import vng.com.vn.trueid.utils.Helpers

internal class FaceVerifyListener(@JvmField val screen: SelfiePassiveFragment) :
    TrueIdApi.TokenListener {

    /**
     * Must run on the UI thread, because it touches views directly. In automatic mode it schedules
     * resetCapture(); in image-confirmation mode it shows an enabled retake button instead.
     */
    internal fun showError(screen: SelfiePassiveFragment, error: TrueError) {
        screen.hideActionButtons()
        screen.viewBinding!!.faceResultLabel.text = ""
        screen.viewBinding!!.errorView.showView()
        screen.viewBinding!!.errorMessage.setHtmlText(error.message)

        if( !TrueID.isImageConfirmation() ){
            // The delay is TrueID.errorTime() in seconds, so a value of 3 becomes 3000 ms before
            // the capture restarts.
            Handler(Looper.getMainLooper()).postDelayed({
                retry(screen)
            }, TrueID.errorTime() * 1000L)
        }else{
            screen.viewBinding!!.btnRetakePhoto.isEnabled = true
            screen.viewBinding!!.btnRetakePhoto.alpha = 1.0f
            screen.viewBinding!!.btnRetakePhoto.makeVisible()

            val defaultTextButtonColor = if(Helpers.hasActivity())
                Helpers.getActivity().getString(R.color.true_text_button_color)
            else
                "#FFFFFF"

            // A configured textButtonColor is used only if it starts with "#" and has length 7
            // ("#RRGGBB") or 9 ("#AARRGGBB"). Any other value falls back to the default.
            screen.viewBinding!!.btnRetakePhoto.setTextColor(Color.parseColor(if (TrueID.configUI.has("textButtonColor") && TrueID.configUI.getString("textButtonColor").startsWith(
                    "#"
                ) && (TrueID.configUI.getString("textButtonColor").length == 7 || TrueID.configUI.getString("textButtonColor").length == 9)
            ) TrueID.configUI.getString("textButtonColor") else defaultTextButtonColor))
            screen.viewBinding!!.btnRetakePhoto.background = screen.createFilledDrawable()
        }
    }

    internal companion object {
        private fun retry(screen: SelfiePassiveFragment) {
            screen.resetCapture()
        }
        internal fun resetProgress(screen: SelfiePassiveFragment) {
            screen.viewBinding!!.maskView.percent = -1f
            screen.viewBinding!!.viewCheck.hideView()
            screen.countDownOval.cancel()
        }

        /**
         * Stops the mask animation and releases the camera before setting the mask to full, so no
         * more frames are captured after the token arrives.
         */
        internal fun finishProgress(screen: SelfiePassiveFragment) {
            screen.viewBinding!!.maskView.stopTask = true
            screen.cameraSource?.releaseCamera()
            screen.viewBinding!!.maskView.process = 1f
            screen.viewBinding!!.maskView.percent = 1f
            screen.viewBinding!!.viewCheck.hideView()
        }
    }

    override fun onToken(value: String) {
        Helpers.logDebug("===== face verify success:", value)
        screen.hostActivity.runOnUiThread {
            finishProgress(screen)
        }
        // Runs on the callback's thread right away, without waiting for finishProgress to run on
        // the UI thread.
        screen.viewModel.nextStep()
    }

    override fun onError(error: TrueError) {
        screen.hostActivity.runOnUiThread {
            resetProgress(screen)
        }
        // For example, code 401 ends the flow through onCompletion(null) with lastError set, while
        // code 400 takes the retry path.
        if (error.code > 400) {
            TrueIdSessionState.lastError = error
            screen.viewModel.onCompletion(null)
        } else if (!screen.recordRetry()) {
            screen.hostActivity.runOnUiThread {
                showError(screen, error)
            }
            Helpers.logDebug("===== face verify fail:", error.message)
        }

        // Cleared in every branch, so the fragment can submit again after any error.
        screen.isSubmitting = false
    }
}
