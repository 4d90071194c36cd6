package vng.com.vn.trueid

import android.graphics.Bitmap
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.ViewTreeObserver
import vng.com.vn.trueid.utils.Helpers

/**
 * Shared base for the ID-card capture screens. Shows the captured frame, lets the user retake
 * or use it, and applies the configured styling to the capture UI.
 */
open class CardCaptureFragment : CameraFragment() {

    var capturedBitmap: Bitmap? = null
    var uiBinding: CameraUiBinding? = null

    init {
        // Main-thread handler; created but not kept.
        Handler(Looper.getMainLooper())
    }

    override fun onCameraReady() {
        // Removes the overlay left by an earlier call first, so a repeated camera-ready callback
        // never stacks two copies of the capture UI.
        uiBinding?.let { b ->
            binding!!.root.removeView(b.root)
        }
        val layoutInflater = LayoutInflater.from(requireContext())
        // Inflated straight into the root. The title, message and take-photo button show, so a
        // capture can start; the error and the confirm buttons start hidden, and later state
        // changes decide which ones show.
        uiBinding = CameraUiBinding.inflate(layoutInflater, binding!!.root, true).also { binding ->
            binding.errorMessage.hide()
            binding.btnRetakePhoto.hide()
            binding.btnUseThisPhoto.hide()
        }
        applyStyles()
        bindListeners()
    }

    open fun bindListeners() {
        uiBinding?.apply {
            btnBack.setOnClickListener { viewModel.stopEkyc() }
            btnRetakePhoto.setOnClickListener { clearCapture() }
            btnUseThisPhoto.setOnClickListener { submitPhoto() }
            btnTakePhoto.setOnClickListener { captureFromPreview() }
        }
    }

    /** Captures the current preview frame, if one is available. */
    open fun captureFromPreview() {
        // With no frame yet, nothing is captured and the UI stays as it is.
        val bitmap = binding!!.preview.bitmap ?: return
        showCapturedBitmap(bitmap)
    }

    /** Applies theme colours, margins and the watermark to the capture UI. */
    open fun applyStyles() {
        uiBinding?.apply { hostActivity.runOnUiThread { style() } }
    }

    /**
     * Re-evaluates the Retake/Use confirm buttons after a photo is captured, based on the
     * current [TrueID.isImageConfirmation] setting.
     */
    open fun refreshConfirmButtons() {
        uiBinding?.apply {
            hostActivity.runOnUiThread { updateConfirmButtons() }
        }
    }

    /** When confirmation is off, skip the preview and submit immediately; when on, show Retake/Use. */
    private fun CameraUiBinding.updateConfirmButtons() {
        // With confirmation off, the photo is submitted at once, so Retake/Use are never offered.
        if (!TrueID.isImageConfirmation()) {
            submitPhoto()
            btnUseThisPhoto.hide()
            return
        }
        btnUseThisPhoto.show()
        btnRetakePhoto.show()
    }

    private fun CameraUiBinding.style() {
        val colorBean = ThemeColors
        val appActivity = hostActivity
        btnBack.setVectorPathColor(appActivity, R.drawable.true_ic_close, "close_color", colorBean.closeColor)
        // The mask frame is only known after layout. The listener removes itself, so these margins
        // are set once.
        cardMaskView.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                cardMaskView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                val m = colorBean.defaultSpacing
                // Puts the message just below the frame. For example, spacing 16 and frame bottom
                // 600 give a top margin of 616.
                messageTop.setMarginsIfLaidOut(
                    m,
                    m + cardMaskView.frame.bottom.toInt(),
                    m,
                    0
                )
                // Centres the progress view on the frame. A bottom of 600, frame height 400 and
                // error view height 80 give 600 - 200 - 40 = 360.
                viewProgressStatus.setTopMargin(
                    (cardMaskView.frame.bottom.toInt() - cardMaskView.frame.height() / 2).toInt() - errorView.height / 2
                )
                errorView.setMarginsIfLaidOut(
                    m + cardMaskView.frame.left.toInt(),
                    0,
                    m + cardMaskView.frame.left.toInt(),
                    0
                )
            }
        })

        btnBack.setPadding(colorBean.defaultSpacing, statusBarHeight, colorBean.defaultSpacing, colorBean.defaultSpacing)

        titleTop.setTextColor(colorBean.titleColor)
        messageTop.setTextColor(colorBean.textColor)

        cardMaskView.maskColor = colorBean.backgroundColor
        cardMaskView.roundRadius = colorBean.borderRadius

        errorMessage.setTextColor(colorBean.errorColor)

        btnTakePhoto.background = createFilledDrawable()
        btnTakePhoto.setTextColor(colorBean.textButtonColor)

        btnUseThisPhoto.background = createFilledDrawable()
        btnUseThisPhoto.setTextColor(colorBean.textButtonColor)

        btnRetakePhoto.setMarginsIfLaidOut(colorBean.defaultSpacing, 0, colorBean.defaultSpacing, colorBean.defaultPadding)

        btnTakePhoto.setMarginsIfLaidOut(colorBean.defaultSpacing, 0, colorBean.defaultSpacing, colorBean.buttonMarginBottom)

        btnUseThisPhoto.setMarginsIfLaidOut(colorBean.defaultSpacing, 0, colorBean.defaultSpacing, colorBean.defaultPadding)

        btnRetakePhoto.background = createOutlineDrawable()
        btnRetakePhoto.setTextColor(colorBean.secondaryColor)

        icoWatermark.setImageResource(watermarkResource)
        if (!TrueID.isShowWatermark()) {
            icoWatermark.hide()
        }
    }

    /** Shows the just-captured frame and hides the error view and the buttons. */
    private fun CameraUiBinding.showPreview() {
        capturedImageView.setImageBitmap(capturedBitmap)
        errorView.hide()
        btnTakePhoto.hide()
        btnUseThisPhoto.hide()
        btnRetakePhoto.hide()
        messageTop.makeInvisible()
    }

    /** Hides the capture buttons while the photo is submitted and restyles the retake button. */
    private fun CameraUiBinding.hideActionButtons() {
        btnUseThisPhoto.hide()
        btnRetakePhoto.hide()
        btnTakePhoto.hide()

        btnRetakePhoto.background = createFilledDrawable()
        // Used when no valid configured colour applies. It falls back to white if the host
        // activity is not set yet.
        val btnColor = when (Helpers.hasActivity()) {
            true -> Helpers.getActivity().getString(R.color.true_text_button_color)
            else -> "#FFFFFF"
        }
        // The configured textButtonColor is used only as "#RRGGBB" or "#AARRGGBB" (7 or 9
        // characters). Any other form, even a name Color.parseColor accepts, falls back to
        // btnColor.
        btnRetakePhoto.setTextColor(Color.parseColor(if (TrueID.configUI.has("textButtonColor") && TrueID.configUI.getString("textButtonColor").startsWith("#") && (TrueID.configUI.getString("textButtonColor").length == 7 || TrueID.configUI.getString("textButtonColor").length == 9)) TrueID.configUI.getString("textButtonColor") else btnColor))
    }

    private fun CameraUiBinding.showRetakeState() {
        capturedImageView.setImageBitmap(capturedBitmap)
        // Undoes the filled style, dimmed alpha and disabled state left by a submit, so the next
        // capture starts with a usable Use button.
        btnRetakePhoto.makeInvisible()
        btnTakePhoto.makeVisible()
        btnRetakePhoto.background = createOutlineDrawable()
        btnRetakePhoto.setTextColor(ThemeColors.secondaryColor)
        btnUseThisPhoto.alpha = 1.0f
        btnUseThisPhoto.hide()
        errorView.makeInvisible()
        messageTop.makeVisible()
        btnUseThisPhoto.isEnabled = true
    }

    /** Stores the captured frame, shows it and updates the confirm buttons. */
    open fun showCapturedBitmap(bitmap: Bitmap) {
        // Stored before posting, so the UI block shows this frame. showPreview hides all buttons,
        // and refreshConfirmButtons, posted after it, brings back the right ones.
        capturedBitmap = bitmap
        uiBinding?.let { b -> hostActivity.runOnUiThread { b.showPreview() } }
        refreshConfirmButtons()
    }

    override fun dismissDialogOnUiThread() {
        uiBinding?.apply {
            cardMaskView.uploading = false
            trueProgressViewBar?.hide()
        }
    }

    override fun showDialogOnUiThread() {
        hostActivity.runOnUiThread {
            uiBinding?.apply {
                cardMaskView.uploading = true
                trueProgressViewBar?.show()
            }
        }
    }

    override fun onVolumeKeyPressed() {
    }

    open fun submitPhoto() {
        uiBinding?.apply {
            hostActivity.runOnUiThread { hideActionButtons() }
        }
    }

    /** Clears the captured frame and any pending error, returning to the live preview. */
    fun clearCapture() {
        capturedBitmap = null
        uiBinding?.apply {
            hostActivity.runOnUiThread { showRetakeState() }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onDestroyView() {
        // Cleared before super, so later callbacks going through uiBinding?. skip the destroyed
        // views.
        uiBinding = null
        super.onDestroyView()
    }

    override fun onPause() {
        super.onPause()
    }
}
