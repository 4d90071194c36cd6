/*
 * Runs a front-camera selfie screen that captures one photo and submits it while a progress
 * countdown runs. onCreateView binds the layout, onViewCreated wires clicks and theming, and
 * onResume checks camera permission, installs a FaceMaskDetector that holds this fragment through
 * a FaceDetectorResultHandler, and starts the preview. takePhoto copies the preview surface with
 * PixelCopy, and onPhotoCaptured keeps the first result, then shows retake and use buttons or
 * starts the countdown itself. CountDownProgressTimer fills the mask view and sends the cropped,
 * base64 photo once, guarded by capturedBitmap, isSubmitting and session state; resetCapture
 * clears that state for a new capture.
 */
package vng.com.vn.trueid

import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Color
import android.hardware.Camera
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.util.Log
import android.view.LayoutInflater
import android.view.PixelCopy
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.graphics.createBitmap
import androidx.viewbinding.ViewBindings

import com.devs.vectorchildfinder.VectorChildFinder

import java.io.IOException

import vng.com.vn.trueid.utils.Helpers
import vng.com.vn.trueid.utils.facedetector.CameraSourcePreview
import vng.com.vn.trueid.utils.facedetector.GraphicOverlay
import unnamed.Permissions
import vng.com.vn.trueid.utils.facedetector.SnapshotPixelCopyListener
import vng.com.vn.trueid.views.SelfiePassiveMaskView

class SelfiePassiveFragment : BaseFragment() {


    /**
     * Set by onCreateView and never cleared in this class; most methods use it with !!, so they
     * must not run before the view is created.
     */
    var viewBinding: FaceScanBinding? = null

    /**
     * Created on the first startProgress call and reused afterwards; onDestroy checks
     * isInitialized before cancelling it.
     */
    lateinit var countDownOval: CountDownTimer
    var cameraSource: CameraSource? = null

    var startTime = 0L
    /**
     * lastPhotoTime and frameTime are compared in startAutoCaptureCountDown, where capture needs
     * frameTime to lead lastPhotoTime by at least 800; resetCapture sets both back to 0.
     */
    var lastPhotoTime = 0L
    var frameTime = 0L
    /**
     * Null means no photo yet. Once set, it blocks takePhoto, auto capture and face feedback, and
     * it is the image the countdown submits.
     */
    private var capturedBitmap: Bitmap? = null
    /**
     * Set to true just before the selfie request is sent so later timer ticks skip submitting;
     * resetCapture sets it back to false.
     */
    var isSubmitting = false
    /**
     * Must be true for takePhoto and startAutoCaptureCountDown to capture.
     */
    var isAvailableTakePhoto: Boolean = true
    var isActive = false


    val logTag = "SelfiePassiveFragment"
    /**
     * Tag of the fragment that onPhotoCaptured and resetCapture remove through FragmentHelper.
     */
    private val cameraTag = "CameraView"

    /**
     * Ticks every 100 ms for duration milliseconds. Each tick runs on the host activity's UI
     * thread, so it reads and writes the fragment's fields on the same thread as the click
     * handlers.
     */
    private class CountDownProgressTimer(private val duration: Long, private val fragment: SelfiePassiveFragment) : CountDownTimer(duration, 100) {
        override fun onTick(millisUntilFinished: Long) {
            fragment.hostActivity.runOnUiThread {

                // Fraction of time left, falling from 1 toward 0. With duration 4000 and 3000 ms
                // left, percent is 0.75; with 700 ms left it is 0.175.
                val percent = (millisUntilFinished.toDouble() / duration).toFloat()
                // Submitting is only attempted while at least 20% of the time remains, so with
                // 4000 ms that is the first 3200 ms; later ticks only update the mask.
                if (percent >= 0.2f) {
                    Log.e(fragment.logTag, " initProgress initProgress initProgress $percent")
                    // Submit only when there is no selfie image and no request id, a photo has
                    // been captured, and no submit is already in flight. Ticks arrive every 100
                    // ms, so this guard is what limits it to one request.
                    if (TrueIdSessionState.selfieBitmap == null && TrueIdSessionState.requestId.isNullOrEmpty() &&
                            fragment.capturedBitmap != null && !fragment.isSubmitting
                    ) {
                        fragment.capturedBitmap?.let { image ->

                            try {

                                // The capture is passed to BitmapUtils.cropper with 900, 1200,
                                // 0.5f and 0.4f, and that result, not the raw capture, is
                                // base64-encoded and sent.
                                val fixedBitmap = BitmapUtils.cropper.cropCentered(image, 900, 1200,0.5f, 0.4f)
                                val base64 = Helpers.encodeBitmapToBase64(fixedBitmap)

                                Log.e(fragment.logTag, " submitPhoto submitPhoto submitPhoto submitPhoto submitPhoto")
                                // Set before the request, so if requestSelfie throws, the flag
                                // stays true and no later tick retries until resetCapture clears
                                // it.
                                fragment.isSubmitting = true

                                // The reply is handled by a FaceVerifyListener that holds this
                                // fragment.
                                TrueIdApi.actions.requestSelfie(base64, FaceVerifyListener(fragment))
                            } catch (e: Exception) {
                                // Report the exception if cropping or submitting fails
                                TrueID.trackingCrash(e)

                            }
                        }
                    }
                }

                // Set on every tick, including ticks after the 20% mark.
                fragment.isActive = true
                // Update progress bar smoothly
                fragment.viewBinding?.maskView?.percent = percent
            }
        }

        /**
         * Clears the mask's progress once the full duration has elapsed.
         */
        override fun onFinish() {
            Log.e(fragment.logTag, " initProgress onFinish()")
            fragment.viewBinding?.maskView?.percent = 0f

            cancel()


        }
    }

    fun stopCountDown() {
        Log.i(logTag, "stopCountDown")
    }

    fun takePhoto() {

        Log.e(logTag, "capturePhoto isAvailableTakePhoto $isAvailableTakePhoto isRunManual ${false} currBitmap ${capturedBitmap == null}")

        // Only one photo per capture cycle: a second call while a bitmap is held does nothing.
        if (!isAvailableTakePhoto || capturedBitmap != null) return
        Log.e(logTag, "takePhoto isAvailableTakePhoto")
        // On API levels below N the bitmap is allocated but no copy is requested, so nothing is
        // captured.
        viewBinding?.let { binding ->
            binding.previewView?.let { preview ->

                val callback = object : CameraSourcePreview.SnapshotCallback {
                    // A non-null bitmap from the copy listener goes to onPhotoCaptured; a null one
                    // is dropped.
                    override fun onBitmapCaptured(bitmap: Bitmap?) {
                        bitmap?.let { image ->
                            onPhotoCaptured(image)

                        }
                    }

                    override fun onError() {

                    }

                }

                // Create a mutable bitmap to store the result.
                // IMPORTANT: Use Bitmap.Config.ARGB_8888 for broad compatibility.
                val snapshotBitmap = createBitmap(preview.surfaceView.width,preview.surfaceView.height)

                // Request the snapshot using PixelCopy.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    val source = preview.surfaceView // <--- The view to capture

                    // PixelCopy.request copies pixels from the source surface to the destination bitmap.
                    PixelCopy.request(source, snapshotBitmap, SnapshotPixelCopyListener(preview, callback,snapshotBitmap), source.handler)


                }

            }
        }
    }



    /**
     * Applies the theme on the UI thread; called from onViewCreated, which already runs there, so
     * runOnUiThread executes the block at once.
     */
    fun initPreview() {
        viewBinding?.let {
            hostActivity.runOnUiThread {
                applyButtonTheme(it)

            }
        }
    }


    /**
     * The take-photo button starts half-transparent; notifyFaceGood raises it to full opacity when
     * the face is well framed.
     */
    private fun applyButtonTheme(binding: FaceScanBinding) {
        binding.btnBack.setVectorPathColor(hostActivity, R.drawable.true_ic_close, "close_color", ThemeColors.closeColor)
        binding.titleTop.setTextColor(ThemeColors.titleColor)
        binding.faceResultLabel.setTextColor(ThemeColors.textColor)
        // Take photo button style
        binding.btnTakePhoto.alpha = 0.5f
        binding.btnTakePhoto.background = createFilledDrawable()
        binding.btnTakePhoto.setTextColor(ThemeColors.textButtonColor)

        // Use photo button style
        binding.btnUseThisPhoto.background = createFilledDrawable()
        binding.btnUseThisPhoto.setTextColor(ThemeColors.textButtonColor)
        // Retake button style
        binding.btnRetakePhoto.setTextColor(ThemeColors.secondaryColor)
        binding.btnRetakePhoto.background = createOutlineDrawable()

        binding.errorMessage.setTextColor(ThemeColors.errorColor)

// Step progress bar style
        buildStepBar(binding.progressBarLayout, "SELIFE")

    }

    /**
     * Called from onViewCreated after onCreateView has set viewBinding; if binding were null
     * nothing would be wired.
     */
    fun setupViews() {
        viewBinding?.let { binding ->


            binding.titleTop.setTextFromResource(R.string.true_selfie_photo)

            // Closing the screen ends the whole flow through the view model.
            binding.btnBack.setOnClickListener {
                viewModel.stopEkyc()
            }

            // Take photo button
            binding.btnTakePhoto.setOnClickListener {
                takePhoto()
            }

            // Use photo button
            binding.btnUseThisPhoto.setOnClickListener {
                // Uses the default 4000 ms countdown, during which the submit happens.
                startProgress()
            }

            // Retake button
            binding.btnRetakePhoto.setOnClickListener {
                // A true result from checkClick drops the click, so a repeated tap does not reset
                // twice.
                if (checkClick()) return@setOnClickListener
                resetCapture()
            }

            binding.btnRetakePhoto.margin(ThemeColors.defaultSpacing, 0, ThemeColors.defaultSpacing, ThemeColors.defaultPadding)
            binding.btnBack.setPadding(ThemeColors.defaultSpacing, statusBarHeight, ThemeColors.defaultSpacing, ThemeColors.defaultSpacing)
            // Capture button
            binding.btnTakePhoto.margin(ThemeColors.defaultSpacing, 0, ThemeColors.defaultSpacing, ThemeColors.buttonMarginBottom)
            binding.btnUseThisPhoto.margin(ThemeColors.defaultSpacing, 0, ThemeColors.defaultSpacing, ThemeColors.defaultPadding)

            // The oval's position is only known after layout, so the listener waits for the first
            // layout pass and removes itself so it runs once.
            binding.root.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    binding.root.viewTreeObserver.removeOnGlobalLayoutListener(this)
                    val ovalRect = binding.maskView.ovalRect
                    // Spacing below the oval, taken from the UI config or 18 by default
                    val spacing = if (TrueID.configUI.has("defaultSpacing")) TrueID.configUI.getInt("defaultSpacing") else 18

                    // The converted spacing is added to the oval's bottom edge. For example,
                    // bottom 800 px and a converted spacing of 54 px give a top margin of 854 px
                    // for both viewCheck and errorView.
                    val topMargin = (ovalRect.bottom + Helpers.dpToPx(spacing)).toInt()
                    binding.viewCheck.margin(0, topMargin, 0, 0)
                    binding.errorView.margin(0, topMargin, 0, 0)

                }
            })
        }
    }

    /**
     * Builds the binding by hand: each required child is looked up in turn, and a missing one
     * raises an error naming its resource.
     */
    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.trueid_camera_ui_passive, container, false)

        // Bind every required child view; stop at the first missing one
        var id = R.id.btnBack
        // id is updated before each lookup, so when a lookup returns null and return@run leaves
        // the block, id still holds the missing view's ID.
        run {
            val btnBack = ViewBindings.findChildViewById<AppCompatImageButton>(view, id) ?: return@run
            id = R.id.btnRetakePhoto
            val btnRetakePhoto = ViewBindings.findChildViewById<AppCompatButton>(view, id) ?: return@run
            id = R.id.btnTakePhoto
            val btnTakePhoto = ViewBindings.findChildViewById<AppCompatButton>(view, id) ?: return@run
            id = R.id.btnUseThisPhoto
            val btnUseThisPhoto = ViewBindings.findChildViewById<AppCompatButton>(view, id) ?: return@run
            // The inflated root must be a ConstraintLayout, otherwise this cast throws a
            // ClassCastException.
            val rootLayout = view as ConstraintLayout
            id = R.id.capturedImageView
            val capturedImageView = ViewBindings.findChildViewById<ImageView>(view, id) ?: return@run
            id = R.id.ck1
            val ck1 = ViewBindings.findChildViewById<AppCompatImageView>(view, id) ?: return@run
            id = R.id.ck2
            val ck2 = ViewBindings.findChildViewById<AppCompatImageView>(view, id) ?: return@run
            id = R.id.errorMessage
            val errorMessage = ViewBindings.findChildViewById<AppCompatTextView>(view, id) ?: return@run
            id = R.id.errorView
            val errorView = ViewBindings.findChildViewById<LinearLayout>(view, id) ?: return@run
            id = R.id.faceResultLabel
            val faceResultLabel = ViewBindings.findChildViewById<TextView>(view, id) ?: return@run
            id = R.id.graphic_overlay
            val graphicOverlay = ViewBindings.findChildViewById<GraphicOverlay>(view, id) ?: return@run
            id = R.id.mask_view
            val maskView = ViewBindings.findChildViewById<SelfiePassiveMaskView>(view, id) ?: return@run
            id = R.id.preview_view
            val previewView = ViewBindings.findChildViewById<CameraSourcePreview>(view, id) ?: return@run
            id = R.id.progressBarLayout
            val progressBarLayout = ViewBindings.findChildViewById<LinearLayout>(view, id) ?: return@run
            id = R.id.pulseCountDown
            val pulseCountDown = ViewBindings.findChildViewById<TextView>(view, id) ?: return@run
            id = R.id.titleTop
            val titleTop = ViewBindings.findChildViewById<AppCompatTextView>(view, id) ?: return@run
            id = R.id.viewAction
            val viewAction = ViewBindings.findChildViewById<LinearLayout>(view, id) ?: return@run
            id = R.id.viewCheck
            val viewCheck = ViewBindings.findChildViewById<LinearLayout>(view, id) ?: return@run

            // The root layout fills both the first and the sixth constructor argument.
            viewBinding = FaceScanBinding(
                    rootLayout, btnBack, btnRetakePhoto, btnTakePhoto, btnUseThisPhoto,
                    rootLayout, capturedImageView, ck1, ck2, errorMessage,
                    errorView, faceResultLabel, graphicOverlay, maskView, previewView,
                    progressBarLayout, pulseCountDown, titleTop, viewAction, viewCheck
            )

            // A non-local return from onCreateView, so the throw below is skipped when every view
            // was found.
            return viewBinding!!.root
        }
        // Reached only through return@run. If ck2 were missing, id would be R.id.ck2 and the
        // message would name that resource.
        val resourceName = view.resources.getResourceName(id)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }

    /**
     * setupViews runs before initPreview so click handlers and layout listeners exist before
     * theming and fonts are applied.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupViews()
        initPreview()
        viewBinding?.let {
            it.titleTop.applyConfiguredFont()
            it.pulseCountDown.applyConfiguredFont()
            it.faceResultLabel.applyConfiguredFont()
            it.errorMessage.applyConfiguredFont()

            it.btnRetakePhoto.applyConfiguredFont()
        }
    }

    /**
     * Returns the screen to its pre-capture state so takePhoto and the auto capture accept a new
     * photo.
     */
    fun resetCapture() {
        hideActionButtons()
        isSubmitting = false
        capturedBitmap = null
        frameTime = 0L
        lastPhotoTime = 0L

        viewBinding!!.let {
            it.viewCheck.visible()
            it.maskView.percent = 0f
            it.maskView.stopTask = false
            it.maskView.process = -1f

            it.faceResultLabel.text = ""
            it.capturedImageView.makeInvisible()
            // capturedBitmap was set to null above, so this clears the shown photo.
            it.capturedImageView.setImageBitmap(capturedBitmap)

            FragmentHelper.remover.removeFragment(hostActivity, cameraTag)

            it.errorView.makeInvisible()
            it.btnRetakePhoto.hideView()


            it.btnRetakePhoto.setTextColor(ThemeColors.secondaryColor)
            it.btnRetakePhoto.background = createOutlineDrawable()

            // When called on the UI thread, the showFaceFeedback call below runs at once and
            // disables the take-photo button again until notifyFaceGood enables it.
            it.btnTakePhoto.isEnabled = true
            it.btnTakePhoto.alpha = 1f
            it.btnUseThisPhoto.isEnabled = true
            it.btnUseThisPhoto.alpha = 1f

            it.btnRetakePhoto.isEnabled = true
            it.btnRetakePhoto.alpha = 1f  // Retake enabled
            // isSubmitting and capturedBitmap are already cleared here, so the feedback guard lets
            // the "frame your face" message through.
            showFaceFeedback(false)
        }
    }



    /**
     * Shows the pulse text and captures only when enough frame time has passed since the last
     * photo.
     */
    fun startAutoCaptureCountDown() {
        if (capturedBitmap != null) return
        Log.i(logTag, "startAutoCaptureCountDown isCountDown" + false)
        viewBinding!!.pulseCountDown.visible()

        // Example: frameTime 1500 and lastPhotoTime 600 give 900, which passes; with both at 0, as
        // after resetCapture, the difference is 0 and nothing is captured.
        if (isAvailableTakePhoto && (frameTime - lastPhotoTime) >= 800L) {
            takePhoto()

            hostActivity.runOnUiThread {
                viewBinding!!.pulseCountDown.makeInvisible()
            }
        }

    }

    // Handle the captured image
    fun onPhotoCaptured(photo: Bitmap) {


        // Only the first photo is kept; later captures before resetCapture are ignored.
        if (capturedBitmap == null) {
            capturedBitmap = photo

            // Marks the session as passive liveness before any submit can happen.
            TrueIdSessionState.stateManager.setLivenessMode(LivenessDetectionMode.Passive)
            Log.e(logTag, " onImageSaved onImageSaved onImageSaved")


            hostActivity.runOnUiThread {
                viewBinding!!.pulseCountDown.makeInvisible()
                viewBinding!!.btnTakePhoto.hideView()

                viewBinding?.let {
                    // Already on the UI thread here, so this inner runOnUiThread runs its block at
                    // once.
                    hostActivity.runOnUiThread {
                        it.capturedImageView.setImageBitmap(capturedBitmap)
                        viewBinding!!.capturedImageView.showView()

                        // With image confirmation the user chooses retake or use; otherwise the
                        // 4000 ms countdown, and with it the submit, starts right away.
                        if (TrueID.isImageConfirmation()) {
                            viewBinding!!.btnRetakePhoto.visible()
                            viewBinding!!.btnUseThisPhoto.visible()
                        } else {
                            Log.e(logTag, " onImageSaved onImageSaved auto submit")
                            startProgress(4000L)
                        }
                    }
                }
            }

            FragmentHelper.remover.removeFragment(hostActivity, cameraTag)

            if (TrueID.isImageConfirmation()) {
                // Only in confirmation mode; resetCapture sets stopTask back to false.
                viewBinding!!.maskView.stopTask = true
            }
        }
    }


    /**
     * Shows a framing hint, resets both check icons to the unchecked drawable tinted with the
     * primary color, and disables capture.
     */
    fun showFaceFeedback(faceTooSmall: Boolean) {
        try {
            // The catch only covers the block when this is called on the UI thread, where
            // runOnUiThread runs it inline; when posted from another thread, the block runs later
            // outside this try.
            hostActivity.runOnUiThread {
                // Once a photo exists or a submit is running, hints no longer overwrite the result
                // label.
                if (isSubmitting || capturedBitmap != null) {
                    return@runOnUiThread
                }
                if (faceTooSmall) {
                    viewBinding!!.faceResultLabel.setTextFromResource(R.string.true_feedback_move_phone_closer)
                } else {
                    viewBinding!!.faceResultLabel.setTextFromResource(R.string.true_presession_frame_your_face)
                }

                viewBinding!!.faceResultLabel.setTextColor(ThemeColors.errorColor)
                viewBinding?.let {
                    it.ck1.setImageResource(R.drawable.true_check)

                    // The check_color path of the vector is found and its stroke recolored, so the
                    // view must be invalidated to redraw.
                    val ckImageVector = VectorChildFinder(context, R.drawable.true_check, it.ck1)
                    val ckPath = ckImageVector.findPathByName("check_color")
                    ckPath.strokeColor = ThemeColors.primaryColor
                    it.ck1.invalidate()

                    it.ck2.setImageResource(R.drawable.true_check)
                    val ck2ImageVector = VectorChildFinder(context, R.drawable.true_check, it.ck2)
                    val ck2Path = ck2ImageVector.findPathByName("check_color")
                    ck2Path.strokeColor = ThemeColors.primaryColor
                    it.ck2.invalidate()

                    it.btnTakePhoto.isEnabled = false
                    it.btnTakePhoto.alpha = 0.5f
                }

            }
        } catch (e: Exception) {
            // Handle exceptions during use case binding
            Helpers.logDebug("Use case binding failed", e)
        }
    }
    // Mark the face as well framed and enable capture
    fun notifyFaceGood() {
        // Unlike showFaceFeedback, this has no guard and also runs after a photo is captured or a
        // submit has started.
        hostActivity.runOnUiThread {

            viewBinding?.let {
                it.faceResultLabel.setTextFromResource(R.string.true_good_face)
                it.faceResultLabel.setTextColor(Color.GREEN)
                it.ck1.setImageResource(R.drawable.true_checked)
                it.ck1.setVectorPathColor(hostActivity, R.drawable.true_checked, "check_color", ThemeColors.detectSuccessColor)
                it.ck2.setImageResource(R.drawable.true_checked)
                it.ck2.setVectorPathColor(hostActivity, R.drawable.true_checked, "check_color", ThemeColors.detectSuccessColor)
                it.btnTakePhoto.isEnabled = true
                it.btnTakePhoto.alpha = 1.0f   // Capture active

            }

        }
    }


    /**
     * Posted to the UI thread, so when called from another thread the buttons hide later, not
     * before this returns.
     */
    fun hideActionButtons() {
        hostActivity.runOnUiThread {
            viewBinding!!.btnTakePhoto.hideView()
            viewBinding!!.btnUseThisPhoto.hideView()
            viewBinding!!.btnRetakePhoto.hideView()
        }
    }


    /**
     * Disables every action button and starts the countdown whose ticks submit the captured photo.
     */
    fun startProgress(millisInFuture: Long = 4000L) {
        Log.e(logTag, " initProgress initProgress initProgress $millisInFuture")
        // A true result from checkClick, which also gets the duration, skips starting the
        // countdown.
        if (checkClick(millisInFuture)) {
            Log.e(logTag, " initProgress initProgress checkClick ")
            return
        }
        // Start countdown progress
        Log.d(logTag, " this::countDownOval.isInitialized")
        // The timer is built only once, so the duration of the first call is used for every later
        // start. CountDownTimer delivers ticks through a Handler on the creating thread's Looper;
        // both callers here reach this on the UI thread.
        if (!this::countDownOval.isInitialized) {
            Log.e(logTag, " this::countDownOval.isInitialized")
            countDownOval = CountDownProgressTimer(millisInFuture, this)
        }

        // Buttons stay disabled until resetCapture re-enables them.
        hostActivity.runOnUiThread {
            viewBinding!!.let {
                it.btnTakePhoto.alpha = 0.5f
                it.btnTakePhoto.isEnabled = false
                it.btnUseThisPhoto.alpha = 0.5f
                it.btnUseThisPhoto.isEnabled = false
                it.btnRetakePhoto.alpha = 0.5f
                it.btnRetakePhoto.isEnabled = false   // Retake disabled
            }
        }
        Log.d(logTag, " initProgress countDownOval.start()")
        countDownOval.start()
    }


    /**
     * cameraSource and the submit countdown are only stopped here. onPause only releases the
     * camera.
     */
    override fun onDestroy() {
        super.onDestroy()
        cameraSource?.let {
            it.stop()
        }
        // Accessing countDownOval before startProgress has created it would throw, so the check is
        // needed.
        if (this::countDownOval.isInitialized) countDownOval.cancel()
    }


    /**
     * Releases the camera held by the preview, which onResume wires to the same cameraSource
     * instance.
     */
    override fun onPause() {
        super.onPause()

        // Release the camera
        viewBinding!!.previewView.cameraSource?.let {
            it.releaseCamera()
        }
    }

    // Check camera permissions and start the camera
    override fun onResume() {
        super.onResume()
        Helpers.logDebug("onResume")

        // Check camera permissions
        val permissionsGranted =
                Permissions.CAMERA_PERMISSIONS.all { permission ->
                    ContextCompat.checkSelfPermission(requireContext(), permission) ==
                            PackageManager.PERMISSION_GRANTED
                }

        // Without permission the camera is not started; the next onResume, after the permission
        // dialog, repeats this check.
        if (!permissionsGranted) {
            requestPermissions(Permissions.CAMERA_PERMISSIONS, CameraFragment.PERMISSIONS_REQUEST_CODE)

            viewModel?.progressLiveData?.postValue(1)
            return
        }

        // Initialize the camera source if it hasn't been initialized yet
        if (cameraSource == null) {
            // Created once and kept across pause and resume; it is only cleared when starting
            // fails below.
            cameraSource = CameraSource(hostActivity, viewBinding?.graphicOverlay)
        }

        // Set the frame processor for face detection
        try {
            Helpers.logDebug("Using Face Detector Processor")
            val source = cameraSource!!
            val maskDetector = FaceMaskDetector(hostActivity, viewBinding!!.maskView, FaceDetectorResultHandler(this@SelfiePassiveFragment))
            // Under the source's processor lock, the old processor is stopped and replaced, so
            // each resume leaves exactly one FaceMaskDetector attached.
            synchronized(source.processorLock) {
                source.graphicOverlay.clear()
                source.frameProcessor?.stop()
                source.frameProcessor = maskDetector
            }

        } catch (e: Exception) {
            Helpers.logDebug("Can not create image processor: ", e)
            Toast.makeText(
                    hostActivity,
                    "Can not create image processor: " + e.message,
                    Toast.LENGTH_LONG
            )
                    .show()
        }

        // Start the camera source
        if (cameraSource != null) {
            try {
                // These checks only log; the code below still runs and uses !! on previewView.
                if (viewBinding!!.previewView == null) {
                    Helpers.logDebug("resume: Preview is null")
                }
                if (viewBinding!!.graphicOverlay == null) {
                    Helpers.logDebug("resume: graphOverlay is null")
                }

                // Use the front camera
                cameraSource?.let {
                    // The camera facing is set under the source's own lock before the preview
                    // starts it.
                    synchronized(it) {
                        it.facing = Camera.CameraInfo.CAMERA_FACING_FRONT
                    }
                }

                val preview = viewBinding?.previewView!!
                val source = cameraSource
                preview.overlay = viewBinding!!.graphicOverlay
                preview.cameraSource = source
                if (source != null) {
                    // startRequested is set first so startIfReady can start the source now or once
                    // the preview surface is ready.
                    preview.startRequested = true
                    preview.startIfReady()
                }


            } catch (e: IOException) {
                Helpers.logDebug("Unable to start camera source.", e)
                // The failed source is stopped and dropped, so the next onResume creates a new
                // one.
                cameraSource!!.stop()
                cameraSource = null
            }
        }
    }

    companion object


}
