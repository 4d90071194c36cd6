/*
 * Runs the back-side step of the ID card capture flow. bindListeners sets up the card mask, the
 * texts, the four buttons and the step bar. submitPhoto crops the captured bitmap to the card
 * frame and sends it as base64 to the back endpoint. TokenResponseParser then reads
 * "id_card_token" from the reply. A token stores the cropped image in TrueIdSessionState and
 * advances the flow; an error shows an inline message, may escalate to a dialog, and records a
 * retry.
 */
package vng.com.vn.trueid

import android.view.View
import vng.com.vn.trueid.TrueIdApi.TokenListener
import vng.com.vn.trueid.models.TrueError
import vng.com.vn.trueid.utils.Helpers

class BackSideFragment : CardCaptureFragment() {

    companion object {
    }

    override fun bindListeners() {
        // With no binding yet, nothing is wired and no step bar is built.
        val b = uiBinding ?: return
        b.cardMaskView.setMaskType(0)
        b.titleTop.setTextFromResource(R.string.true_id_back_side_photo)

        b.messageTop.setTextFromResource(R.string.true_id_back_side_message)

        b.btnTakePhoto.setTextFromResource(R.string.true_id_back_take_photo)
        b.btnBack.setOnClickListener(this::onCancelClick)
        b.btnRetakePhoto.setOnClickListener(this::onRetakeClick)
        b.btnUseThisPhoto.setOnClickListener(this::onUploadClick)
        b.btnTakePhoto.setOnClickListener(this::onTakePhotoClick)
        // "BACK" marks this screen's position in the step bar.
        buildStepBar(b.progressBarLayout, "BACK")
    }

    // ── Private handlers ────────────────────────────────────────────

    private fun onCancelClick(it: View) = viewModel.stopEkyc()

    /**
     * The button is dimmed to 60% opacity and disabled, so taps do nothing until something else
     * re-enables it.
     */
    private fun disableSubmit(b: CameraUiBinding) {
        b.btnUseThisPhoto.setAlpha(0.6f)
        b.btnUseThisPhoto.setEnabled(false)
    }

    private fun onRetakeClick(it: View) = clearCapture()

    private fun onUploadClick(it: View) = submitPhoto()

    private fun onTakePhotoClick(it: View) = captureFromPreview()

    // ── Submit (override for back-side specifics) ──────────

    override fun submitPhoto() {
        // The shared base handling runs before anything specific to this page.
        super.submitPhoto()
        val b = uiBinding
        if (b != null) {
            // Page-specific: disable submit button immediately
            hostActivity.runOnUiThread { disableSubmit(b) }
        }

        // Without a captured bitmap, the button stays disabled but no dialog is shown and no
        // request is sent.
        val bitmap = capturedBitmap ?: return
        showDialogOnUiThread()

        // Mask with card overlay before upload
        val maskedBitmap = uiBinding!!.cardMaskView.cropToFrame(bitmap)

        // The body has one field, "id_card". The token is delivered only when the reply's "result"
        // is 1.
        TrueIdApi.sendRequest(
            TrueID.configInfo.configEndPoint.back,
            mapOf("id_card" to Helpers.encodeBitmapToBase64(maskedBitmap)),
            TokenResponseParser(
                "id_card_token",
                object : TokenListener {
                    override fun onError(error: TrueError) {
                        dismissDialogOnUiThread()
                        // uiBinding is read again here because it may be null by the time the
                        // response arrives.
                        val b = uiBinding
                        if (b != null) {
                            hostActivity.runOnUiThread {
                                b.errorView.showView()
                                b.errorMessage.setHtmlText(error.message)
                                b.btnRetakePhoto.makeVisible()
                            }
                        }
                        // Only codes above 400 are stored and raised as a dialog. For example, 401
                        // reaches the dialog while 400 shows only the inline error.
                        if (error.code > 400) {
                            TrueIdSessionState.lastError = error
                            viewModel.showErrorDialog()
                        }
                        // A retry is recorded on every error, whatever the code.
                        recordRetry()
                    }

                    override fun onToken(token: String) {
                        dismissDialogOnUiThread()
                        val b = uiBinding
                        if (b != null) {
                            b.trueSuccess?.showView()
                        }
                        // The cropped bitmap is kept, not the raw capture, and it is saved before
                        // moving to the next step.
                        TrueIdSessionState.backBitmap = maskedBitmap
                        this@BackSideFragment.gotoNextStep()
                    }
                },
            ),
        )
    }
}
