/*
 * Front-side card step: relabels the shared capture screen, and on submit crops the photo to the
 * card frame, uploads it as base64 under id_card and handles the reply. On error it shows the
 * message with a retake button; on a token it stores the card image and token in
 * TrueIdSessionState and advances.
 */
package vng.com.vn.trueid

import vng.com.vn.trueid.models.TrueError
import vng.com.vn.trueid.utils.Helpers

/**
 * Front-side card capture. On submit, uploads the cropped front photo to the configured front
 * endpoint and moves on to the next step on success.
 */
internal class FrontCardFragment : CardCaptureFragment() {

    /**
     * Replaces the base listeners without calling super, so it repeats the four click handlers and
     * adds the front-side texts and a step bar marked FRONT.
     */
    override fun bindListeners() {
        uiBinding?.apply {
            titleTop.setTextFromResource(R.string.true_id_front_side_photo)
            messageTop.setTextFromResource(R.string.true_id_front_side_message)
            btnTakePhoto.setTextFromResource(R.string.true_id_front_take_photo)
            btnBack.setOnClickListener { viewModel.stopEkyc() }
            btnRetakePhoto.setOnClickListener { clearCapture() }
            btnUseThisPhoto.setOnClickListener { submitPhoto() }
            btnTakePhoto.setOnClickListener { captureFromPreview() }
            buildStepBar(progressBarLayout, "FRONT")
        }
    }

    override fun submitPhoto() {
        super.submitPhoto()
        uiBinding?.apply {
            hostActivity.runOnUiThread { dimUseButton() }
        }
        // With no captured frame it stops here, with the buttons already hidden and nothing sent.
        val bitmap = capturedBitmap ?: return
        showDialogOnUiThread()
        // Only the part inside the card mask frame is uploaded and later kept.
        val cardBitmap = uiBinding!!.cardMaskView.cropToFrame(bitmap)
        TrueIdApi.actions.sendRequest(
            TrueID.configInfo.configEndPoint.front,
            mapOf("id_card" to Helpers.encodeBitmapToBase64(cardBitmap)),
            IdCardResponseParser(object : TrueIdApi.TokenListener {
                override fun onError(trueError: TrueError) {
                    dismissDialogOnUiThread()
                    uiBinding?.let {
                        hostActivity.runOnUiThread {
                            it.errorView.show()
                            it.errorMessage.setHtmlText(trueError.message)
                            it.btnRetakePhoto.makeVisible()
                        }
                    }
                    // Only codes above 400 also record the error for the session and open the
                    // error dialog; lower codes show just the inline message.
                    if (trueError.code > 400) {
                        TrueIdSessionState.lastError = trueError
                        viewModel.showErrorDialog()
                    }
                    recordRetry()
                }

                override fun onToken(token: String) {
                    dismissDialogOnUiThread()
                    uiBinding?.trueSuccess?.show()
                    // The cropped card image is kept as frontBitmap and the token as the session id
                    // for later steps.
                    TrueIdSessionState.frontBitmap = cardBitmap
                    TrueIdSessionState.sessionId = token
                    gotoNextStep()
                }
            }),
        )
    }

    private fun CameraUiBinding.dimUseButton() {
        btnUseThisPhoto.alpha = 0.6f
        btnUseThisPhoto.isEnabled = false
    }

    companion object
}
