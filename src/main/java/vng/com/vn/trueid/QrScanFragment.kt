/*
 * Scans a QR code from the camera feed and turns its text into document number, birth date and
 * expiry data, then moves the session forward. onCameraReady inflates the overlay and builds
 * qrBinding, and bindCameraUseCases reads the crop frame from it, so the overlay must exist before
 * binding. Each analyzed frame goes to QrCodeAnalyzer, whose callback parses the decoded text and
 * stores the result in TrueIdSessionState; once mrzInfo is set, later frames are ignored.
 * onDestroyView clears qrBinding, which stops pending callbacks and makes applyUiStyle do nothing.
 */
package vng.com.vn.trueid

import android.util.DisplayMetrics
import android.util.Log
import android.util.Size
import android.view.LayoutInflater
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.Preview
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBindings
import vng.com.vn.trueid.utils.Helpers
import vng.com.vn.trueid.views.CardMaskView

class QrScanFragment : CameraFragment() {
    /**
     * Null until onCameraReady finds every overlay view, and again after onDestroyView; callbacks
     * check it to know the view is alive.
     */
    private var qrBinding: QrScanBinding? = null
    override fun bindCameraUseCases() {
        // The aspect ratio comes from the real display metrics, which include system bar areas,
        // not from the preview view's size.
        val metrics = DisplayMetrics().also { binding.preview.display.getRealMetrics(it) }
        Helpers.logDebug("Screen metrics: ${metrics.widthPixels} x ${metrics.heightPixels}")
        val screenAspectRatio = aspectRatio(metrics.widthPixels, metrics.heightPixels)
        Helpers.logDebug("Preview aspect ratio: ${screenAspectRatio}")
        val rotation = binding.preview.display.rotation
        // cameraProvider must already be set; otherwise this throws before any use case is built.
        val cameraProvider =
            cameraProvider ?: throw IllegalStateException("Camera initialization failed.")
        val cameraSelector = CameraSelector.Builder().requireLensFacing(lensFacing).build()
        preview = Preview.Builder().setTargetAspectRatio(screenAspectRatio)
            .setTargetRotation(rotation)
            .build()
        // Analysis frames are requested at the preview view's pixel size, and KEEP_ONLY_LATEST
        // drops frames that arrive while the analyzer is busy, so parsing never queues up stale
        // images.
        val analysis = ImageAnalysis.Builder().setTargetResolution(
            Size(
                binding.preview.width, // Chiều rộng
                binding.preview.height // Chiều cao
            )
        ).setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
            .setTargetRotation(rotation)
            .build()
        val sizeAnalyzer = Size(
            binding.preview.width, // Chiều rộng
            binding.preview.height // Chiều cao
        )
        // The crop frame is read once at bind time, so onCameraReady must have set qrBinding before
        // this runs.
        val rectCrop = qrBinding!!.cardMaskView.frame
        analysis.setAnalyzer(
            cameraExecutor, QrCodeAnalyzer({

                Log.e("Trueid", "Qr raw : $it")
                Helpers.logDebug("rawValue: $it")
                if (checkClick()) {
                    return@QrCodeAnalyzer
                }
                // The analyzer runs on cameraExecutor and can outlive the view; onDestroyView
                // clears qrBinding so late frames stop here.
                if (qrBinding == null) {
                    return@QrCodeAnalyzer
                }
                // Only the first successfully parsed code counts: once mrzInfo is stored, every
                // later frame returns here.
                if (TrueIdSessionState.mrzInfo != null) {
                    return@QrCodeAnalyzer
                }

                Log.e("Trueid", "showDataQr : $it")

                try {
                    // The letter O becomes the digit 0 and doubled separators are collapsed before
                    // splitting, e.g. "A|B||C" becomes the fields A, B, C.
                    val list = it.replace("O", "0").replace("||", "|").split("|")
                    list.forEach {
                        Helpers.logDebug("list it $it")
                    }
                    // Characters 3 through 11 of the first field become the document number, e.g.
                    // "012345678901" gives "345678901"; a first field shorter than 12 characters
                    // throws, and the catch below skips the frame.
                    val cccd =
                        list[0].substring(3, 12)
                    // The date field's position depends on the field count: with exactly 7 fields
                    // it is the fourth field, otherwise the third; too few fields throw and are
                    // caught.
                    val yyMMdd = if (list.size == 7) {
                        list[3]
                    } else {
                        list[2]
                    }
                    val dob = toYyMMdd(yyMMdd)
                    // dob and expdate both start from the same date field; expdate is whatever
                    // nextBirthDayCode derives from it.
                    val expdate = nextBirthDayCode(toYyMMdd(yyMMdd))
                    Helpers.logError("documentNumber $cccd")
                    Helpers.logError("dateOfBirthDay $dob")
                    Helpers.logError("expiryDate $expdate")
                    // The raw decoded text, not a parsed field, is stored as transactionId.
                    TrueIdSessionState.transactionId = it
                    TrueIdSessionState.mrzInfo = Helpers.buildMrzInfo(cccd, dob, expdate)
                    gotoNextStep(500)
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
            }, rectCrop, sizeAnalyzer)
        )
        imageAnalysis = analysis
        // Unbinding everything first lets this method run again without the old preview and
        // analysis use cases staying bound.
        cameraProvider.unbindAll()

        // Any failure while binding or attaching the preview is logged and not rethrown.
        try {
            // A variable number of use-cases can be passed here -
            // camera provides access to CameraControl & CameraInfo
            camera = cameraProvider.bindToLifecycle(
                this, cameraSelector, preview, imageAnalysis!!
            )

            // Attach the viewfinder's surface provider to preview use case
            preview?.setSurfaceProvider(binding.preview.surfaceProvider)
            camera?.cameraInfo!!.observeCameraState()
        } catch (exc: Exception) {
            Helpers.logError("Use case binding failed", exc)
        }
    }

    /**
     * Removing any previous overlay first means a repeated call replaces it instead of stacking a
     * second copy on binding.root.
     */
    override fun onCameraReady() {
        qrBinding?.root?.let { binding.root.removeView(it) }

        val layoutInflater = LayoutInflater.from(requireContext())
        val root = binding.root
        // Inflated with attachToRoot false so the root's layout params apply, then added
        // explicitly.
        val view = layoutInflater.inflate(R.layout.trueid_camera_ui_qr_container, root, false)
        root.addView(view)
        // id always holds the last view looked up, so when a lookup returns null the exception
        // below names that view.
        var id = R.id.btnBack
        val btnBack: AppCompatImageButton? = ViewBindings.findChildViewById(view, id)
        if (btnBack != null) {
            id = R.id.btnSkip
            val btnSkip: AppCompatButton? = ViewBindings.findChildViewById(view, id)
            if (btnSkip != null) {
                // The inflated root itself is the ConstraintLayout, passed twice to QrScanBinding.
                val clCamera = view as ConstraintLayout
                id = R.id.capturedImageView
                val capturedImageView: ImageView? = ViewBindings.findChildViewById(view, id)
                if (capturedImageView != null) {
                    id = R.id.cardMaskView
                    val cardMaskView: CardMaskView? = ViewBindings.findChildViewById(view, id)
                    if (cardMaskView != null) {
                        id = R.id.icoWatermark
                        val icoWatermark: AppCompatImageView? = ViewBindings.findChildViewById(view, id)
                        if (icoWatermark != null) {
                            id = R.id.logoQR
                            val logoQR: AppCompatImageView? = ViewBindings.findChildViewById(view, id)
                            if (logoQR != null) {
                                id = R.id.messageTop
                                val messageTop: AppCompatTextView? = ViewBindings.findChildViewById(view, id)
                                if (messageTop != null) {
                                    id = R.id.progressBarLayout
                                    val progressBarLayout: LinearLayout? = ViewBindings.findChildViewById(view, id)
                                    if (progressBarLayout != null) {
                                        id = R.id.titleTop
                                        val titleTop: AppCompatTextView? = ViewBindings.findChildViewById(view, id)
                                        if (titleTop != null) {
                                            qrBinding = QrScanBinding(
                                                clCamera,
                                                btnBack,
                                                btnSkip,
                                                clCamera,
                                                capturedImageView,
                                                cardMaskView,
                                                icoWatermark,
                                                logoQR,
                                                messageTop,
                                                progressBarLayout,
                                                titleTop
                                            )
                                            // setupListeners also sets the title and message texts
                                            // before their fonts are applied.
                                            setupListeners()
                                            qrBinding?.let {
                                                it.titleTop.applyConfiguredFont()
                                                it.messageTop.applyConfiguredFont()
                                                it.btnSkip.applyConfiguredFont()
                                            }
                                            // Runs after qrBinding is assigned, because
                                            // applyUiStyle does nothing while it is null.
                                            applyUiStyle()
                                            return
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // Reached only when some lookup returned null; the message carries the resource name of
        // that view.
        val missingId: String = view.resources.getResourceName(id)
        throw NullPointerException("Missing required view with ID: ".plus(missingId))
    }

    /**
     * Styling is posted to the UI thread through hostActivity, using the binding captured when
     * this is called.
     */
    private fun applyUiStyle() {
        qrBinding?.let { ui ->
            hostActivity.runOnUiThread {
                bindStyles(ui)
            }
        }
    }

    private fun bindStyles(page: QrScanBinding) = with(page) {
        page.btnBack.setVectorPathColor(hostActivity,R.drawable.true_ic_close,"close_color",ThemeColors.resolver.closeColor)
        // The listener removes itself, so it runs once after a layout pass, and it fires after the
        // rest of this method has already run.
        page.cardMaskView.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                page.cardMaskView.viewTreeObserver.removeOnGlobalLayoutListener(this)

                Log.e("trueid"," cardMaskView onImageSaved : " + System.currentTimeMillis())

                // defaultSpacing from configUI, in dp, falls back to 18 dp; the same fallback is
                // used for both side margins below.
                page.logoQR.setTopMargin(Helpers.dpToPx(if (TrueID.configUI.has("defaultSpacing")) TrueID.configUI.getInt("defaultSpacing") else 18))

                // Places messageTop's top edge at the bottom of the mask frame; since this
                // listener runs later, this call comes after the 20 dp top margin set further
                // down.
                page.messageTop.setMarginsIfLaidOut(left = Helpers.dpToPx(if (TrueID.configUI.has("defaultSpacing")) TrueID.configUI.getInt("defaultSpacing") else 18), top = page.cardMaskView.frame.bottom.toInt(), right = Helpers.dpToPx(if (TrueID.configUI.has("defaultSpacing")) TrueID.configUI.getInt("defaultSpacing") else 18), bottom = 0)
            }
        })

        page.btnBack.setPadding(ThemeColors.resolver.defaultSpacing, statusBarHeight, ThemeColors.resolver.defaultSpacing, ThemeColors.resolver.defaultSpacing)

        page.titleTop.setTextColor(ThemeColors.resolver.titleColor)
        page.messageTop.setTextColor(ThemeColors.resolver.textColor)

        page.cardMaskView.setMaskColor(ThemeColors.resolver.backgroundColor)
        page.cardMaskView.roundRadius = ThemeColors.resolver.borderRadius

        page.btnSkip.setTextColor(ThemeColors.resolver.secondaryColor)
        page.btnSkip.setMarginsIfLaidOut(
            left = ThemeColors.resolver.defaultSpacing,
            top = 0,
            right = ThemeColors.resolver.defaultSpacing,
            bottom = ThemeColors.resolver.defaultPadding
        )
        page.btnSkip.background = createOutlineDrawable()
        // Sessions using the NFC listener get no skip button.
        if (TrueID.isInitNFCListener()) {
            page.btnSkip.hideView()
        }
        page.messageTop.setMarginsIfLaidOut(
            left = ThemeColors.resolver.defaultSpacing,
            top = Helpers.dpToPx(20),
            right = ThemeColors.resolver.defaultSpacing,
            bottom = 0
        )
        page.icoWatermark.setImageResource(watermarkResource)
        if (!TrueID.isShowWatermark()) {
            page.icoWatermark.hideView()
        }
        // The step bar is drawn for the SCANQR entry, the same screen name the view model uses in
        // screenOrder.
        buildStepBar(page.progressBarLayout, "SCANQR")
    }

    private fun setupListeners() {
        qrBinding?.let {
            it.titleTop.setTextFromResource(R.string.true_id_qr_scan)
            it.messageTop.setTextFromResource(R.string.true_id_qr_scan_message)

            // Back ends the whole session through the view model, not just this screen.
            it.btnBack.setOnClickListener {
                viewModel.stopEkyc()
            }

            // Skip moves on without this screen parsing a code, so nothing is stored here.
            it.btnSkip.setOnClickListener {
                gotoNextStep()
            }


        }


    }

    override fun onDestroyView() {
        // Clearing qrBinding makes in-flight analyzer callbacks return early.
        qrBinding = null
        super.onDestroyView()
    }

    companion object
}
