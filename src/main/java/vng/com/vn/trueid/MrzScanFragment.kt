/*
 * Runs a camera screen that reads the machine-readable zone (MRZ) of an identity document from
 * live frames. bindCameraUseCases builds a TextRecProcessor and binds preview, capture and
 * analysis to this fragment's lifecycle. It then routes each analysis frame through processImage,
 * which sends the frame size to the graphic overlay once and passes the frame to the processor.
 * The first MRZ the listener receives is stored in TrueIdSessionState, after which the flow
 * advances through viewModel. onCameraReady inflates the overlay UI, then styles it and wires it
 * up through the overridable applyStyles and setupViews, and the processor is reset on pause and
 * destroy.
 */
package vng.com.vn.trueid

import android.view.LayoutInflater
import android.view.View
import android.view.ViewTreeObserver
import android.widget.Toast
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageProxy
import androidx.core.content.ContextCompat
import com.google.mlkit.common.MlKitException
import com.google.mlkit.vision.text.latin.TextRecognizerOptions
import org.jmrtd.lds.icao.MRZInfo
import vng.com.vn.trueid.utils.Helpers

open class MrzScanFragment : CameraFragment() {

    /**
     * Overlay views inflated in onCameraReady and cleared in onDestroyView; every use goes through
     * a null check or a `!!`, so frames arriving outside that window either skip or throw.
     */
    private var uiBinding: CameraUiBinding? = null
    /**
     * Raised each time a new processor is built, so the next frame pushes its dimensions to the
     * overlay exactly once.
     */
    private var needsLayoutUpdate = false

    /**
     * If building the processor throws, this returns before the analyzer is set or any use case is
     * bound, so no frames are analysed.
     */
    override fun bindCameraUseCases() {
        super.bindCameraUseCases()

        val textProcessor = try {
            TextRecProcessor(
                hostActivity,
                TextRecognizerOptions.Builder().build(),
                object: TextRecProcessor.MrzListener {
                    // A null result is ignored, so frames without a readable MRZ change nothing.
                    override fun onMrzInfo(mrzInfo: MRZInfo?) {
                        mrzInfo?.let {
                            Helpers.logDebug("TextMRZProcessor ${it}")
                            // Only the first recognized MRZ is kept
                            if (TrueIdSessionState.mrzInfo == null) {
                                // Frames still queued before the unbind takes effect find mrzInfo
                                // already set and are dropped, so nextStep runs only once.
                                unbindAfterDelay()
                                TrueIdSessionState.mrzInfo = it
                                viewModel.nextStep()
                            }
                        }
                    }
                }
            )
        } catch (e: Exception) {
            // Outside debug builds a failure here is silent apart from the early return.
            if (Helpers.isDebug) {
                Toast.makeText(hostActivity, "Can not create image processor: ${e.localizedMessage}", Toast.LENGTH_LONG).show()
            }
            return
        }

        mrzProcessor = textProcessor
        needsLayoutUpdate = true

        // --- Lắng nghe luồng ảnh & đưa cho ML Kit phân tích ---
        imageAnalysis?.setAnalyzer(ContextCompat.getMainExecutor(hostActivity)) { imageProxy ->
            processImage(imageProxy)
        }


        try {
            // A binding failure is only logged, so the screen stays up without a working camera.
            camera = cameraProvider?.bindToLifecycle(
                this, cameraSelector, preview, imageCapture, imageAnalysis
            )
            preview?.setSurfaceProvider(binding!!.preview.surfaceProvider)
        } catch (e: Exception) {
            Helpers.logError("Use case binding failed", e)
        }

        // In debug builds the test image and overlay are placed over the detection rectangle. For
        // example, a frameDetect with top 300, width 600 and height 400 gives both views a top
        // margin of 300 and a size of 600x400.
        if (Helpers.isDebug) {
            uiBinding?.let { b ->
                val detectRect = b.cardMaskView.frameDetect
                b.capturedImageViewTest.visible()
                b.graphicOverlay.visible()
                //Use only for debugging
                b.capturedImageViewTest.setTopMargin(detectRect.top.toInt())
                b.graphicOverlay.setTopMargin(detectRect.top.toInt())

                b.capturedImageViewTest.layoutParams.height = detectRect.height().toInt()
                b.capturedImageViewTest.layoutParams.width = detectRect.width().toInt()

                b.graphicOverlay.layoutParams.height = detectRect.height().toInt()
                b.graphicOverlay.layoutParams.width = detectRect.width().toInt()
            }
        }
    }

    /**
     * Stays null until bindCameraUseCases succeeds, and processImage dereferences it with `!!`.
     */
    private var mrzProcessor: FrameProcessor? = null

    private fun processImage(imageProxy: ImageProxy) {
        if (needsLayoutUpdate) {
            val isImageFlipped = lensFacing == CameraSelector.LENS_FACING_FRONT

            // At 90 or 270 degrees the overlay gets the swapped size, e.g. a 640x480 frame is
            // reported as 480x640. A front lens marks the image as flipped.
            val rotationDegrees = imageProxy.imageInfo.rotationDegrees

            // Kiểm tra xem chiều rộng và chiều cao có bị hoán đổi không
            if (rotationDegrees == 0 || rotationDegrees == 180) {
                uiBinding?.graphicOverlay!!.setImageSourceInfo(
                    imageProxy.width, imageProxy.height, isImageFlipped
                )
            } else {
                uiBinding?.graphicOverlay!!.setImageSourceInfo(
                    imageProxy.height, imageProxy.width, isImageFlipped
                )
            }

            needsLayoutUpdate = false
        }

        // Only MlKitException is caught here; any other exception from processFrame propagates to
        // the analyzer.
        try {
            mrzProcessor!!.processFrame(imageProxy, uiBinding?.graphicOverlay!!)
        } catch (e: MlKitException) {
            Helpers.logError("Failed to process image. Error: ${e.localizedMessage}")
            Toast.makeText(hostActivity, e.localizedMessage, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Removing the earlier overlay first keeps repeated camera-ready callbacks from stacking
     * duplicate layers on the root.
     */
    override fun onCameraReady() {
        uiBinding?.root?.let {
            binding!!.root.removeView(it)
        }

        uiBinding = CameraUiBinding.inflate(
            LayoutInflater.from(requireContext()),
            binding!!.root,
            true
        ).also {
            // The capture-related buttons are hidden because MRZ scanning needs no manual shot.
            it.titleTop.applyConfiguredFont()
            it.messageTop.applyConfiguredFont()
            it.errorMessage.applyConfiguredFont()
            it.btnTakePhoto.hideView()
            it.btnRetakePhoto.hideView()
            it.btnUseThisPhoto.hideView()
        }
        applyStyles()
        setupViews()
    }

    /**
     * Styling is posted to the UI thread because this can be reached from a non-main callback.
     */
    open fun applyStyles() {
        uiBinding?.let { ui ->
            hostActivity.runOnUiThread {
                styleViews(ui, this)
            }
        }
    }

    /**
     * Frame mode 0 and the texts set the mask and prompts for MRZ scanning, and the bottom action
     * area is hidden.
     */
    open fun setupViews() {
        uiBinding?.let { ui ->
            ui.btnBack.setOnClickListener { onBackClick(it) }
            ui.cardMaskView.setFrameMode(0)
            ui.titleTop.setTextFromResource(R.string.true_id_scan_mrz)
            ui.messageTop.setTextFromResource(R.string.true_id_scan_mrz_message)
            ui.viewAction.hideView()
        }
    }

    private fun onBackClick(v: View) {
        viewModel.stopEkyc()
    }

    override fun onDestroy() {
        super.onDestroy()
        mrzProcessor?.reset()
    }

    override fun onDestroyView() {
        uiBinding = null
        super.onDestroyView()
    }

    /**
     * Resetting on pause as well as destroy clears the processor's state whenever the screen
     * leaves the foreground.
     */
    override fun onPause() {
        super.onPause()
        mrzProcessor?.reset()
    }

    companion object {
        /**
         * Views whose margins depend on other views' positions are set inside a one-shot global
         * layout listener, while colours, drawables and fixed margins are applied at once.
         */
        private fun styleViews(ui: CameraUiBinding, f: MrzScanFragment) {
            val themeColor = ThemeColors.resolver

            ui.btnBack.setVectorPathColor(f.hostActivity, R.drawable.true_ic_close, "close_color", themeColor.getCloseColor())

            ui.cardMaskView.viewTreeObserver.addOnGlobalLayoutListener(object:
                ViewTreeObserver.OnGlobalLayoutListener{
                override fun onGlobalLayout() {
                    // The listener removes itself so the position-based margins are computed only
                    // after the first layout pass.
                    ui.cardMaskView.viewTreeObserver.removeOnGlobalLayoutListener(this)

                    ui.messageTop.setMarginsIfLaidOut(
                        top = themeColor.getDefaultSpacing() + ui.titleTop.bottom,
                        left = themeColor.getDefaultSpacing(),
                        right = themeColor.getDefaultSpacing(),
                        bottom = 0,
                    )

                    // Places the progress view at the mask frame's vertical centre, minus half the
                    // error view's height. For example, a frame bottom of 900 and height 400 give
                    // a centre of 700, and an error view 100 tall gives a margin of 650.
                    ui.viewProgressStatus.setTopMargin(
                        (
                            ui.cardMaskView.frame.bottom.toInt() -
                                ui.cardMaskView.frame.height() / 2
                            ).toInt() -
                            ui.errorView.height / 2
                    )

                    // The error view is inset on both sides by the spacing plus the frame's left
                    // offset, matching the card frame's horizontal inset.
                    ui.errorView.setMarginsIfLaidOut(
                        left = themeColor.getDefaultSpacing() +
                            ui.cardMaskView.frame.left.toInt(),
                        top = 0,
                        right = themeColor.getDefaultSpacing() +
                            ui.cardMaskView.frame.left.toInt(),
                        bottom = 0,
                    )
                }
            })
            ui.btnBack.setPadding(themeColor.getDefaultSpacing(), f.statusBarHeight, themeColor.getDefaultSpacing(), themeColor.getDefaultSpacing())

            ui.titleTop.setTextColor(themeColor.getTitleColor());
            ui.messageTop.setTextColor(themeColor.getTextColor());

            ui.cardMaskView.setMaskColor(themeColor.getBackgroundColor())
            ui.cardMaskView.roundRadius = themeColor.borderRadius

            ui.errorMessage.setTextColor(themeColor.getErrorColor());

            ui.btnTakePhoto.background = f.createFilledDrawable()
            ui.btnTakePhoto.setTextColor(themeColor.getTextButtonColor())
            ui.btnUseThisPhoto.background = f.createFilledDrawable()
            ui.btnUseThisPhoto.setTextColor(themeColor.getTextButtonColor())

            ui.btnRetakePhoto.setMarginsIfLaidOut(
                left = themeColor.getDefaultSpacing(),
                top = 0,
                right = themeColor.getDefaultSpacing(),
                bottom = themeColor.getDefaultPadding(),
            )

            ui.btnTakePhoto.setMarginsIfLaidOut(
                left = themeColor.getDefaultSpacing(),
                top = 0,
                right = themeColor.getDefaultSpacing(),
                bottom = themeColor.getButtonMarginBottom(),
            )

            ui.btnUseThisPhoto.setMarginsIfLaidOut(
                left = themeColor.getDefaultSpacing(),
                top = 0,
                right = themeColor.getDefaultSpacing(),
                bottom = themeColor.getDefaultPadding(),
            )

            ui.btnRetakePhoto.background = f.createOutlineDrawable()
            ui.btnRetakePhoto.setTextColor(themeColor.getSecondaryColor())

            ui.icoWatermark.setImageResource(f.watermarkResource)

            // The watermark image is always set, then hidden when TrueID reports that it should
            // not be shown.
            if (!TrueID.isShowWatermark()) {
                ui.icoWatermark.hideView()
            }
        }
    }
}
