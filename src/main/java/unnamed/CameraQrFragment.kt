/*
 * Builds the QR-scanning camera screen. startCamera binds a CameraX preview and an ImageAnalysis
 * stream. The stream's QrCodeAnalyzer callback splits the decoded text on "|", extracts a document
 * number and birth date, stores the result in the shared ScanState and schedules an auto close.
 * setupView inflates the overlay into previewBinding's root, wraps its children in a
 * CardScanBinding, and applyLayoutOnUi styles them from ThemeColors and the theme config. The
 * analyzer reads binding!!.cardMaskView.frame when it is built, so setupView must run before
 * startCamera, and onDestroyView clears binding so later callbacks return early.
 */
package unnamed

import android.graphics.drawable.GradientDrawable
import android.util.DisplayMetrics
import android.util.Size
import android.view.LayoutInflater
import android.view.ViewGroup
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
import vn.ai.trueid.ekyc.AuthenticationID
import vn.ai.trueid.ekyc.R
import vn.ai.trueid.ekyc.utils.Helpers
import vn.ai.trueid.ekyc.views.CardQRMaskView
import vn.ai.trueid.ekyc.views.ThemeColors
import vng.com.vn.trueid.nextBirthDayCode as getNextBirthDate
import vng.com.vn.trueid.setVectorPathColor
import vng.com.vn.trueid.toYyMMdd as convertBirthDateFormat
import vng.com.vn.trueid.hide
import vng.com.vn.trueid.setMargins

class CameraQrFragment : CameraBaseFragment() {

    companion object {
    }

    /**
     * Holds the overlay views. It is null before setupView and after onDestroyView, and the QR
     * callback ignores results while it is null.
     */
    var binding: CardScanBinding? = null

    /**
     * Requires previewBinding to be non-null and its previewView attached to a display, since both
     * metrics and rotation are read from that display. A missing cameraProvider throws
     * IllegalStateException before any use case is built.
     */
    override fun startCamera() {
        val displayMetrics = DisplayMetrics().also {
            previewBinding!!.previewView.display.getRealMetrics(it)
        }
        Helpers.logDebug("Screen metrics: ${displayMetrics.widthPixels} x ${displayMetrics.heightPixels}")

        val screenAspectRatio = calculateAspectRatio(displayMetrics.widthPixels, displayMetrics.heightPixels)
        Helpers.logDebug("Preview aspect ratio: $screenAspectRatio")

        val rotation = previewBinding!!.previewView.display.rotation

        // CameraProvider
        val cameraProvider = cameraProvider
            ?: throw IllegalStateException("Camera initialization failed.")
        // CameraSelector
        val cameraSelector = CameraSelector.Builder().requireLensFacing(lensFacing).build()

        // Preview
        preview = Preview.Builder()
            .setTargetAspectRatio(screenAspectRatio)
            .setTargetRotation(rotation)
            .build()

        // The analysis target resolution is the previewView's current pixel size, and the same
        // Size is passed to QrCodeAnalyzer together with the mask frame.
        val resolutionSize = Size(
            previewBinding!!.previewView.width, previewBinding!!.previewView.height
        )
        // ImageAnalysis
        imageAnalysis = ImageAnalysis.Builder()
            .setTargetResolution(resolutionSize)
            .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
            .setTargetRotation(rotation)
            .build()

        val analyzer = QrCodeAnalyzer(onQrCodesDetected = { qrCodeValue ->
            if (tryClick(1000L)) {
                // Drops results once the view is gone or once ScanState.mrzInfo is set, so the
                // first successful parse is kept until ScanState.resetState clears it.
                if (binding == null || ScanState.mrzInfo != null) {
                    return@QrCodeAnalyzer
                }
                // Any parsing failure is caught and printed, such as fewer than three fields or a
                // first field shorter than 12 characters. mrzInfo then stays null, so a later
                // frame can try again.
                try {
                    // Every letter O becomes the digit 0 and each "||" becomes a single "|" before
                    // splitting; for example "A||B|C" splits into A, B and C.
                    val replaceChar = qrCodeValue.replace("O", "0")
                    val cleanedStr = replaceChar.replace("||", "|")
                    val list = cleanedStr.split("|")

                    for (str in list) {
                        Helpers.logDebug("list it $str")
                    }
                    // substring(3, 12) keeps the nine characters at indices 3 to 11; for
                    // "001234567890" that is "234567890".
                    val documentNumber = list[0].substring(3, 12)

                    var dateOfBirthDay = list[2]

                    // With exactly seven fields the birth date is read from index 3; any other
                    // count uses index 2.
                    if (list.size == 7) {
                        dateOfBirthDay = list[3]
                    }

                    val dateOfBirthDayMrz = convertBirthDateFormat(dateOfBirthDay)

                    // The expiry value passed on is derived from the converted birth date through
                    // getNextBirthDate, not read from the QR text.
                    val expiryDate = getNextBirthDate(convertBirthDateFormat(dateOfBirthDay))

                    Helpers.logError("documentNumber $documentNumber")
                    Helpers.logError("dateOfBirthDay $dateOfBirthDayMrz")
                    Helpers.logError("expiryDate $expiryDate")
                    val replacedChar = qrCodeValue.replace("O", "0")
                    val cleanedString = replacedChar.replace("||", "|")
                    // mrzString keeps the whole cleaned QR text, with the same O and "||"
                    // replacements as the parsed copy.
                    ScanState.mrzString = cleanedString
                    val mrz = Helpers.buildMrzInfo(documentNumber, dateOfBirthDayMrz, expiryDate)
                    // mrzInfo is published before the document number is set, but both refer to
                    // the same object, so ScanState sees the update. A null from buildMrzInfo
                    // makes the !! throw into the catch, leaving mrzInfo null.
                    ScanState.mrzInfo = mrz
                    mrz!!.documentNumber = documentNumber
                    // Auto close is scheduled only after a full successful parse.
                    scheduleAutoClose(500L)
                } catch (err: Exception) {
                    err.printStackTrace()
                }

            }
        }, frame = binding!!.cardMaskView.frame, resolutionSize)

        // Set analyzer
        imageAnalysis!!.setAnalyzer(cameraExecutor, analyzer)
        // Must unbind use-cases before rebinding them
        cameraProvider.unbindAll()
        try {
            // A variable number of use-case can be passed here -
            // camera provides access to CameraControl & CameraInfo
            camera = cameraProvider.bindToLifecycle(
                this, cameraSelector, preview, imageAnalysis
            )
            // Attach the viewfinder's surface provider to preview use case
            preview?.setSurfaceProvider(previewBinding!!.previewView.surfaceProvider)
            // This call sits inside the same try, so a null camera or cameraInfo is logged by the
            // catch below instead of crashing startCamera.
            onCameraInfo(camera?.cameraInfo!!)

        } catch (exc: Exception) {
            Helpers.logError("Use case binding failed", exc)
        }
    }

    override fun setupView() {
        // Removes the previous overlay so that a repeated call does not stack two copies on the
        // preview root.
        if (binding != null) {
            previewBinding!!.root.removeView(binding!!.root)
        }
        val inflater = LayoutInflater.from(requireContext())
        val parent = previewBinding!!.root
        // Inflated with attachToRoot false and then added explicitly, so view is the layout's own
        // root rather than the parent.
        val view = inflater.inflate(R.layout.authen_camera_ui_qr_container, parent, false)
        parent.addView(view)

        // Fails when a required child of the inflated layout is absent
        fun missingView(id: Int): Nothing =
            throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))

        // Each lookup falls back to missingView, which returns Nothing. A layout lacking one of
        // these IDs fails here with the resource name, and every val is non-null.
        val btnBack = ViewBindings.findChildViewById<AppCompatImageButton>(view, R.id.btnBack)
            ?: missingView(R.id.btnBack)
        val btnSkip = ViewBindings.findChildViewById<AppCompatButton>(view, R.id.btnSkip)
            ?: missingView(R.id.btnSkip)
        val capturedImageView = ViewBindings.findChildViewById<ImageView>(view, R.id.capturedImageView)
            ?: missingView(R.id.capturedImageView)
        val cardMaskView = ViewBindings.findChildViewById<CardQRMaskView>(view, R.id.cardMaskView)
            ?: missingView(R.id.cardMaskView)
        val icoWatermark = ViewBindings.findChildViewById<AppCompatImageView>(view, R.id.icoWatermark)
            ?: missingView(R.id.icoWatermark)
        val logoQR = ViewBindings.findChildViewById<AppCompatImageView>(view, R.id.logoQR)
            ?: missingView(R.id.logoQR)
        val messageTop = ViewBindings.findChildViewById<AppCompatTextView>(view, R.id.messageTop)
            ?: missingView(R.id.messageTop)
        val progressBarLayout = ViewBindings.findChildViewById<LinearLayout>(view, R.id.progressBarLayout)
            ?: missingView(R.id.progressBarLayout)
        val titleTop = ViewBindings.findChildViewById<AppCompatTextView>(view, R.id.titleTop)
            ?: missingView(R.id.titleTop)

        // The cast requires the layout's root to be a ConstraintLayout; any other root throws
        // ClassCastException.
        binding = CardScanBinding(
            view as ConstraintLayout, btnBack, btnSkip, capturedImageView, cardMaskView,
            icoWatermark, logoQR, messageTop, progressBarLayout, titleTop
        )
        // Texts and listeners are set first, then the title, message and skip button are hidden.
        // Styling is applied last and may hide the skip button and the watermark.
        setupTextAndListeners()
        binding?.run {
            titleTop.hide()
            messageTop.hide()
            btnSkip.hide()
        }
        applyLayoutOnUi()
    }

    /**
     * Copies binding into a local before posting to the UI thread, so the runnable works on that
     * snapshot even if onDestroyView nulls the field meanwhile. Does nothing when binding is null.
     */
    fun applyLayoutOnUi() {
        if (binding != null) {
            val binding = binding!!
            hostActivity.runOnUiThread {
                with(binding) {
                    val resolver = ThemeColors
                    btnBack.setVectorPathColor(hostActivity, R.drawable.true_ic_close, "close_color", resolver.closeColor)

                    cardMaskView.viewTreeObserver.addOnGlobalLayoutListener(object :
                        ViewTreeObserver.OnGlobalLayoutListener {
                        // Runs once: the listener removes itself on the first layout pass, when
                        // cardMaskView.frame has been measured.
                        override fun onGlobalLayout() {

                            cardMaskView.viewTreeObserver.removeOnGlobalLayoutListener(
                                this
                            )
                            // Spacing comes from the theme config key "defaultSpacing" in dp and
                            // falls back to 18 dp when the key is absent.
                            val logoMarginTop = Helpers.dpToPx(
                                if (AuthenticationID.uiConfigTheme.has("defaultSpacing")) AuthenticationID.uiConfigTheme.getInt("defaultSpacing") else 18
                            )
                            val logoParams = logoQR.layoutParams as ViewGroup.MarginLayoutParams
                            logoParams.setMargins(0, logoMarginTop, 0, 0)
                            logoQR.layoutParams = logoParams

                            // Margin
                            val leftMargin = Helpers.dpToPx(
                                if (AuthenticationID.uiConfigTheme.has("defaultSpacing")) AuthenticationID.uiConfigTheme.getInt("defaultSpacing") else 18
                            )
                            // The message's top margin equals the mask frame's bottom edge,
                            // truncated to an int, so the text sits below the frame; a bottom of
                            // 812.6 gives 812.
                            val topMargin = cardMaskView.frame.bottom.toInt()
                            val rightMargin = Helpers.dpToPx(
                                if (AuthenticationID.uiConfigTheme.has("defaultSpacing")) AuthenticationID.uiConfigTheme.getInt("defaultSpacing") else 18
                            )
                            // This listener fires on a later layout pass, so these margins replace
                            // the fixed 20 dp top margin set further down.
                            messageTop.setMargins(
                                leftMargin, topMargin, rightMargin, 0
                            )

                        }
                    })

                    // StatusBar Height
                    val topPadding = getStatusBarHeight()
                    // Top padding equals the status bar height so the close button clears it; the
                    // other sides use defaultSpacing.
                    btnBack.setPadding(
                        resolver.defaultSpacing,
                        topPadding,
                        resolver.defaultSpacing,
                        resolver.defaultSpacing
                    )

                    // TextView
                    titleTop.setTextColor(resolver.titleColor)
                    // TextView
                    messageTop.setTextColor(resolver.textColor)

                    // Card
                    cardMaskView.setMaskColor(resolver.backgroundColor)
                    // The same borderRadius is used for the mask corners and for the skip button's
                    // rounded background.
                    cardMaskView.roundRadius = resolver.borderRadius
                    // Skip Button
                    btnSkip.setTextColor(resolver.secondaryColor)
                    btnSkip.setMargins(
                        resolver.defaultSpacing, 0, resolver.defaultSpacing, resolver.smallSpacing
                    )
                    btnSkip.background = GradientDrawable().apply {
                        // Bo góc
                        cornerRadius = resolver.borderRadius
                        // Viền
                        setStroke(1, resolver.secondaryColor)
                    }

                    // Kiểm tra NFC
                    if (AuthenticationID.isInitNFCListener()) {
                        // When an NFC listener is initialised, the skip button stays hidden.
                        btnSkip.hide()
                    }

                    // Alert text
                    messageTop.setMargins(
                        resolver.defaultSpacing, Helpers.dpToPx(20), resolver.defaultSpacing, 0
                    )

                    // Watermark icon
                    val imgWatermark = if (resolver.isDarkColor(resolver.backgroundColor)) R.drawable.trueid_watermark_white else R.drawable.trueid_watermark_dark
                    // The watermark drawable is chosen by background brightness: white art on a
                    // dark background, dark art otherwise.
                    icoWatermark.setImageResource(imgWatermark)

                    // Watermark visibility
                    val isWatermarkDisplay = AuthenticationID.isShowWatermark()
                    // Only an explicit false result from isShowWatermark hides the watermark.
                    if (isWatermarkDisplay == false) {
                        icoWatermark.hide()
                    }
                    // setupStepBar receives the progress container and the "SCANQR" key.
                    setupStepBar(progressBarLayout, "SCANQR")
                }
            }
        }
    }

    /**
     * Must run after binding is assigned; with a null binding nothing is set.
     */
    fun setupTextAndListeners() {
        binding?.apply {
            // Default Text
            titleTop.setText(R.string.true_id_qr_scan)
            messageTop.setText(R.string.true_id_qr_scan_message)
            // Button actions
            btnBack.setOnClickListener { callback.onClose() }
            // Skip parses nothing; it only schedules the auto close after 1000 ms with whatever
            // ScanState already holds.
            btnSkip.setOnClickListener { scheduleAutoClose(1000L) }
        }
    }

    override fun onDestroyView() {
        // binding is cleared before super, so an analyzer callback still running sees null and
        // returns instead of touching destroyed views.
        binding = null
        super.onDestroyView()
    }
}
