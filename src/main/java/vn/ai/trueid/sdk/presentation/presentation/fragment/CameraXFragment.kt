/*
 * Runs a face liveness capture screen. On creation it reads camera, network, liveness and UI
 * settings from the hosting activity's intent extras and copies network values into global
 * Constants. It then requests the camera permission; once granted, it binds the preview, styles
 * the oval overlay and subscribes to the view model's LiveData. A passed zoom-in check starts a 2
 * s timer that takes a picture. A passed zoom-out check takes another picture, then blur-checks
 * the last two photos and sends them as base64 to checkLiveness. The response or error LiveData
 * switches the UI, and after a short delay the result callback gets success or an error and the
 * activity finishes. The shared flags isTapEnabled, isNoFaceTimerRunning and isCountingDown gate
 * the three timers, and binding must exist before any of them fire.
 */
package vn.ai.trueid.sdk.presentation.presentation.fragment

import android.Manifest
import android.graphics.Bitmap
import android.graphics.BlurMaskFilter
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.text.Html
import android.text.Spanned
import android.util.Log
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.camera.view.PreviewView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.viewModelScope
import androidx.viewbinding.ViewBindings
import com.google.android.material.snackbar.Snackbar
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.LinkedList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import vn.ai.trueid.sdk.AppHolder
import vn.ai.trueid.sdk.BlurDetector
import vn.ai.trueid.sdk.CameraController
import vn.ai.trueid.sdk.FaceDetectionObserver
import vn.ai.trueid.sdk.FileCaptureCallback
import vn.ai.trueid.sdk.FragmentCountdownTimer
import vn.ai.trueid.sdk.LifecycleBinder
import vn.ai.trueid.sdk.LivenessBinding
import vn.ai.trueid.sdk.LivenessMessage
import vn.ai.trueid.sdk.LivenessViewModel
import vn.ai.trueid.sdk.LivenessViewModelFactory
import vn.ai.trueid.sdk.LivenessViewState
import vn.ai.trueid.sdk.PermissionUtils
import vn.ai.trueid.sdk.PhotoLoader
import vn.ai.trueid.sdk.PhotoStorage
import vn.ai.trueid.sdk.R
import vn.ai.trueid.sdk.SdkCallbacks
import vn.ai.trueid.sdk.SdkConfig
import vn.ai.trueid.sdk.SdkContainer
import vn.ai.trueid.sdk.SdkUtils
import vn.ai.trueid.sdk.StatusCallback
import vn.ai.trueid.sdk.ViewColorUtils
import vn.ai.trueid.sdk.camera.CameraXImpl
import vn.ai.trueid.sdk.checkLiveness
import vn.ai.trueid.sdk.domain.model.exceptions.LivenessCameraXException
import vn.ai.trueid.sdk.presentation.domain.configs.CameraSettings
import vn.ai.trueid.sdk.presentation.domain.configs.ConfigEndPoint
import vn.ai.trueid.sdk.presentation.domain.configs.LivenessConfig
import vn.ai.trueid.sdk.presentation.domain.configs.NetworkSettings
import vn.ai.trueid.sdk.presentation.domain.configs.toDomain
import vn.ai.trueid.sdk.presentation.domain.model.Constants
import vn.ai.trueid.sdk.presentation.domain.model.LivenessResponse
import vn.ai.trueid.sdk.presentation.domain.model.StepLiveness
import vn.ai.trueid.sdk.presentation.navigation.EXTRAS_LIVENESS_BODY
import vn.ai.trueid.sdk.presentation.navigation.EXTRAS_LIVENESS_CAMERA_SETTINGS
import vn.ai.trueid.sdk.presentation.navigation.EXTRAS_LIVENESS_CONFIG_SETTINGS
import vn.ai.trueid.sdk.presentation.navigation.EXTRAS_LIVENESS_DOMAIN_ENDPOINT_SETTINGS
import vn.ai.trueid.sdk.presentation.navigation.EXTRAS_LIVENESS_HEADER
import vn.ai.trueid.sdk.presentation.navigation.EXTRAS_LIVENESS_NETWORK_SETTINGS
import vn.ai.trueid.sdk.presentation.navigation.EXTRAS_LIVENESS_UI_CONFIG_SETTINGS
import vn.ai.trueid.sdk.presentation.presentation.utils.EnumPosition
import vn.ai.trueid.sdk.presentation.presentation.widgets.OverlayView

/**
 * Liveness capture screen: camera preview with the face overlay, blur check of the last
 * captured photos and the success / failure UI.
 */
class CameraXFragment : Fragment(R.layout.liveness_camerax_fragment), StatusCallback {
    /**
     * Assigned only in onCreateView, and only when every required child view is found; every other
     * method reads it, so nothing that touches the views may run before that.
     */
    private lateinit var binding: LivenessBinding
    /**
     * Holds either a colour string from the UI config or a resource colour Int; colorOf accepts
     * both forms.
     */
    private var primaryColor: Any? = null
    private var failColor: Any? = null
    /**
     * A 3 s timer built in onCreate. It is started when observers are attached, when a face leaves
     * the oval in manual mode, and on retry.
     */
    private var noFaceTimer: CountDownTimer? = null
    /**
     * A 2 s timer started when zoom-in passes; finishing it takes the picture.
     */
    private var scanTimer: CountDownTimer? = null
    /**
     * True from a no-face start of noFaceTimer until it finishes or a scan fails; this keeps
     * repeated no-face events from restarting the timer.
     */
    private var isNoFaceTimerRunning = false
    /**
     * False while noFaceTimer ticks and true once it finishes; while false, a no-face event also
     * shows the no-face message.
     */
    private var isTapEnabled = false
    /**
     * Keeps repeated true zoom-in values from restarting scanTimer, and lets a later false cancel
     * it only if it is running.
     */
    private var isCountingDown = false
    /**
     * Built in onViewCreated from the timeOut UI setting, started once permission is granted, and
     * restarted by showNoFaceState.
     */
    private var timeoutTimer: CountDownTimer? = null
    /**
     * When true, the accept button is hidden and a face in the oval advances the flow by itself.
     */
    private var autoProcess = true
    private val _blurDetector: BlurDetector = SdkContainer.module.provideBlurDetector()
    internal val _tag = "CameraXFragment"
    /**
     * Each settings property is read lazily from the activity's intent extras on first use; a
     * missing activity or extra falls back to a default-constructed object.
     */
    private val _cameraSettings by lazy {
        activity?.intent?.extras?.getParcelable<CameraSettings>(EXTRAS_LIVENESS_CAMERA_SETTINGS) ?: CameraSettings()
    }
    private val _networkSettings by lazy {
        activity?.intent?.extras?.getParcelable<NetworkSettings>(EXTRAS_LIVENESS_NETWORK_SETTINGS) ?: NetworkSettings()
    }
    private val _livenessConfig by lazy {
        activity?.intent?.extras?.getParcelable<LivenessConfig>(EXTRAS_LIVENESS_CONFIG_SETTINGS) ?: LivenessConfig()
    }
    private val _endPoint by lazy {
        // Without an endpoint extra, the access token and liveness endpoint come from Constants.
        activity?.intent?.extras?.getParcelable<ConfigEndPoint>(EXTRAS_LIVENESS_DOMAIN_ENDPOINT_SETTINGS)
            ?: ConfigEndPoint(Constants.oauthAccessToken, Constants.livenessEndpoint)
    }
    /**
     * Gson type for a Map<String, Any>; Gson parses JSON numbers in such a map as Double, which is
     * why timeOut is cast to Double later.
     */
    private val mapType = object : TypeToken<Map<String, Any>>() {}.type
    private val _uiConfig by lazy {
        val gson = Gson()
        // Gson returns null for a null JSON string, so a missing extra yields an empty map rather
        // than an exception.
        gson.fromJson<Map<String, Any>>(
            activity?.intent?.extras?.getString(EXTRAS_LIVENESS_UI_CONFIG_SETTINGS),
            mapType,
        ) ?: emptyMap()
    }
    private val _body by lazy {
        val gson = Gson()
        gson.fromJson<Map<String, Any>>(
            activity?.intent?.extras?.getString(EXTRAS_LIVENESS_BODY),
            mapType,
        ) ?: emptyMap()
    }
    private val _header by lazy {
        val gson = Gson()
        gson.fromJson<Map<String, Any>>(
            activity?.intent?.extras?.getString(EXTRAS_LIVENESS_HEADER),
            mapType,
        ) ?: emptyMap()
    }
    /**
     * Receives every outcome of the screen; each exit path calls onSuccess or onError on it before
     * finishing the activity.
     */
    private val _responseListener by lazy {
        AppHolder.container.createResultCallback()
    }
    /**
     * The factory gets its dependencies from AppHolder.container, and the view model is scoped to
     * this fragment.
     */
    internal val _viewModel by viewModels<LivenessViewModel> {
        LivenessViewModelFactory(
            AppHolder.container.createContextProvider(),
            AppHolder.container.createStepChecker(), AppHolder.container.createRepository(),
            AppHolder.container.createResolverHolder(),
        )
    }
    /**
     * First access stores fragment-bound handlers in the global SdkCallbacks fields, then builds
     * FileCaptureCallback from those same fields, so the capture callback always reads the
     * handlers just installed.
     */
    val _callback by lazy {
        SdkCallbacks.resultCallback = PictureSuccessHandler(this)
        SdkCallbacks.errorCallback = CaptureErrorHandler(_responseListener)
        FileCaptureCallback(
            SdkCallbacks.resultCallback,
            SdkCallbacks.errorCallback,
            SdkCallbacks.releaseCallback, SdkContainer.module.provideFileCallback()
        )
    }
    /**
     * First touched in setupOverlay after permission is granted. It sets the global storage mode
     * before the PhotoStorage that uses the same storage type is constructed.
     */
    val _camera: CameraController by lazy {
        LifecycleBinder(this)
        val cameraSettings = _cameraSettings.toDomain()
        val callback = _callback
        val context = SdkContainer.module.provideAppContext()
        val storageType = cameraSettings.storageType
        SdkConfig.storageMode = storageType
        CameraXImpl(
            context,
            cameraSettings,
            callback,
            this,
            PhotoStorage(
                storageType, SdkConfig.appContext
            )
        )
    }
    private val _cameraPermission = Manifest.permission.CAMERA
    /**
     * Registered as a field initialiser because the Activity Result API requires registration
     * before the fragment is created; the grant result arrives in onPermissionResult.
     */
    private val _permissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { isGranted -> onPermissionResult(isGranted) }

    /**
     * A grant sets up the overlay and observers and starts the timeout. A denial reports
     * PermissionDenied when the system would still show a rationale, and PermissionUnknown
     * otherwise, then finishes the activity.
     */
    private fun onPermissionResult(isGranted: Boolean?) {
        val mGranted = SdkUtils.booleanOrFalse(isGranted)
        val mLayout = binding.container
        if (mGranted) {
            setupOverlay()
            observeViewModel()
            timeoutTimer?.start()
        } else {
            val mSnackBar: Snackbar
            val callback: LivenessCameraXException
            if (PermissionUtils.shouldShowRationale(requireActivity(), _cameraPermission)) {
                mSnackBar = Snackbar
                    .make(
                        mLayout,
                        mLayout.resources.getString(R.string.liveness_camerax_message_permission_denied),
                        Snackbar.LENGTH_LONG,
                    )
                callback = LivenessCameraXException.PermissionDenied()
            } else {
                mSnackBar = Snackbar
                    .make(
                        mLayout,
                        mLayout.resources.getString(R.string.liveness_camerax_message_permission_unknown),
                        Snackbar.LENGTH_LONG,
                    )
                callback = LivenessCameraXException.PermissionUnknown()
            }
            // The error is reported and finish requested before the snackbar is shown on the
            // container.
            _responseListener.onError(callback)
            requireActivity().finish()
            mSnackBar.show()
        }
    }

    /**
     * Renders the HTML-formatted string resources. It returns null if parsing throws: callers
     * using ?.let keep the old text, while direct assignments clear it.
     */
    private fun toSpanned(
        value: String,
    ): Spanned? = try {
        // The two-argument Html.fromHtml overload exists only from API 24.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Html.fromHtml(value, Html.FROM_HTML_MODE_LEGACY)
        } else {
            @Suppress("DEPRECATION")
            Html.fromHtml(value)
        }
    } catch (ignored: Exception) {
        null
    }

    /**
     * Re-enables the accept button and tints it with primaryColor. A colour that fails to parse or
     * cast is printed and leaves the button enabled but untinted.
     */
    private fun resetPrimaryColor() {
        binding.btnAccept.isEnabled = true
        try {
            ViewColorUtils.setTint(colorOf(primaryColor), binding.btnAccept)
        } catch (e: Exception) {
            println(e.toString())
        }
    }

    // A UI setting is a colour string such as "#FF0000"; the defaults are resource colours.
    private fun colorOf(value: Any?): Int = if (value is String) Color.parseColor(value) else value as Int

    /**
     * Used after a scan or server failure. It resets the overlay colour and hides its progress
     * only when the view model holds a binding with an overlay, shows the try-again button and
     * restores the border colour from the overlay's own setting.
     */
    private fun showFaceOverlay() {
        val viewModel = _viewModel
        viewModel.binding?.overlayView?.let {
            viewModel.resetOverlayColor()
            it.showProgress(false)
        }
        binding.btnTryAgain.visibility = View.VISIBLE

        val overlay = binding.overlayView
        overlay.borderPaint?.color = Color.parseColor(overlay.borderColor)
        overlay.invalidate()
    }

    /**
     * Reached from the accept button, or in auto mode when a face is in the oval. It hides the
     * controls, drops the first liveness step and restarts the full timeout.
     */
    private fun showNoFaceState() {
        binding.tvStatusText.text = resources.getString(R.string.liveness_camerax_message_noface)
        binding.btnAccept.visibility = View.INVISIBLE
        binding.btnTryAgain.visibility = View.INVISIBLE
        binding.layoutFailed.visibility = View.GONE
        binding.txtHeaderTitle.visibility = View.GONE
        noFaceTimer?.cancel()
        // LinkedList.pop throws NoSuchElementException on an empty list, so the step queue must
        // still hold a step here.
        _viewModel.steps.pop()
        // Clearing photos means the later takeLast(2) only sees pictures from this attempt.
        _camera.clearPhotos()
        // Cancelling before starting restarts the timeout from its full length rather than
        // resuming.
        timeoutTimer?.cancel()
        timeoutTimer?.start()
    }

    /**
     * Shown when the blur check rejects the photos. It resets the overlay and clears the captured
     * photos and both tap flags, so the next attempt starts clean.
     */
    private fun showScanFailed() {
        showFaceOverlay()
        binding.layoutFailed.visibility = View.VISIBLE
        binding.tvFailedText.text = toSpanned(resources.getString(R.string.liveness_camerax_text_scan_failed))
        binding.tvStatusText.text = toSpanned(
            resources.getString(R.string.liveness_camerax_blurry_text_failed),
        )

        _viewModel.resetOverlay()
        showOvalGuide()
        _camera.clearPhotos()
        isTapEnabled = false
        isNoFaceTimerRunning = false
    }

    /**
     * Hides the status text, then positions it in a posted runnable so the overlay's oval
     * rectangle is measured before it is used.
     */
    private fun showOvalGuide() {
        binding.tvStatusText.visibility = View.GONE
        binding.overlayView.post { positionStatus() }
    }

    /**
     * Network settings overwrite the global Constants here, before the view model or camera issues
     * any request.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        _networkSettings.baseUrl?.let { Constants.BASE_URL = it }
        // One is added to the configured limit; for example a limitTryAgain of 2 stores 3 on the
        // view model.
        _networkSettings.limitTryAgain?.let { _viewModel.limitTryAgain = it + 1 }
        _networkSettings.clientId?.let { Constants.CLIENT_ID = it }
        _networkSettings.clientSecret?.let { Constants.CLIENT_SECRET = it }
        // These are the parsed body and header extras, and are empty maps when the extras are
        // absent.
        Constants.BODY = _body
        Constants.HEADER = _header
        // For 3 s taps stay disabled. At the end, the accept button is re-enabled, the tap prompt
        // is shown and isNoFaceTimerRunning is cleared, so a later no-face event can restart this timer.
        noFaceTimer =
            object : CountDownTimer(3000, 1000) {
                override fun onTick(millisUntilFinished: Long) {
                    isTapEnabled = false
                }

                override fun onFinish() {
                    resetPrimaryColor()
                    toSpanned(getString(R.string.liveness_camerax_message_scan_tap_proceed))?.let {
                        binding.tvStatusText.text = it
                    }
                    isTapEnabled = true
                    isNoFaceTimerRunning = false
                }
            }

        // onTick does nothing; only the end of the 2 s matters. The picture is taken from an
        // IO-dispatcher coroutine, and its callback starts the overlay's scale animation.
        scanTimer =
            object : CountDownTimer(2000, 500) {
                override fun onTick(millisUntilFinished: Long) {
                }

                override fun onFinish() {
                    CoroutineScope(Dispatchers.IO).launch {
                        _camera.takePicture {
                            binding.overlayView.scaleAnimator.start()
                        }
                    }
                }
            }
    }

    /**
     * Builds LivenessBinding by hand. Each required child is looked up in turn, and id always
     * holds the one currently sought, so a missing view exits the run block and the exception
     * names that exact view.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // Initialize your view here
        val view = inflater.inflate(R.layout.liveness_camerax_fragment, container, false)
        var id = R.id.btnAccept
        run bind@{
            val btnAccept = ViewBindings.findChildViewById<Button>(view, id) ?: return@bind
            id = R.id.btnBack
            val btnBack = ViewBindings.findChildViewById<ImageView>(view, id) ?: return@bind
            id = R.id.btnTryAgain
            val btnTryAgain = ViewBindings.findChildViewById<Button>(view, id) ?: return@bind
            // The inflated root must be a RelativeLayout; it is passed both as the root view and
            // as the container.
            val rootLayout = view as RelativeLayout
            id = R.id.layoutFailed
            val layoutFailed = ViewBindings.findChildViewById<LinearLayout>(view, id) ?: return@bind
            id = R.id.layoutStatus
            val layoutStatus = ViewBindings.findChildViewById<LinearLayout>(view, id) ?: return@bind
            id = R.id.layoutSuccess
            val layoutSuccess = ViewBindings.findChildViewById<RelativeLayout>(view, id) ?: return@bind
            id = R.id.layoutToolbar
            val layoutToolbar = ViewBindings.findChildViewById<LinearLayout>(view, id) ?: return@bind
            id = R.id.overlayView
            val overlayView = ViewBindings.findChildViewById<OverlayView>(view, id) ?: return@bind
            id = R.id.toolbarText
            val toolbarText = ViewBindings.findChildViewById<TextView>(view, id) ?: return@bind
            id = R.id.tvFailedText
            val tvFailedText = ViewBindings.findChildViewById<TextView>(view, id) ?: return@bind
            id = R.id.tvStatusText
            val tvStatusText = ViewBindings.findChildViewById<TextView>(view, id) ?: return@bind
            id = R.id.tvSuccessText
            val tvSuccessText = ViewBindings.findChildViewById<TextView>(view, id) ?: return@bind
            id = R.id.txtHeaderTitle
            val txtHeaderTitle = ViewBindings.findChildViewById<TextView>(view, id) ?: return@bind
            id = R.id.viewFinder
            val viewFinder = ViewBindings.findChildViewById<PreviewView>(view, id) ?: return@bind
            binding = LivenessBinding(
                rootLayout,
                btnAccept,
                btnBack,
                btnTryAgain,
                rootLayout,
                layoutFailed,
                layoutStatus,
                layoutSuccess,
                layoutToolbar,
                overlayView,
                toolbarText,
                tvFailedText,
                tvStatusText,
                tvSuccessText,
                txtHeaderTitle,
                viewFinder,
            )
            // The overlay reports back through the StatusCallback methods onHideStatus and
            // onStepCompleted on this fragment.
            overlayView.setOnCallbackOverlayListener(this)
            return binding.rootView
        }
        // Reached only when a lookup returned null; id still names the missing view.
        val resourceName = view.resources.getResourceName(id)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }

    /**
     * The permission result is delivered later on the main thread, so timeoutTimer, which is
     * assigned below the launch, already exists when onPermissionResult starts it.
     */
    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)
        _viewModel.livenessConfig = _livenessConfig
        // A fresh LinkedList copy is made so that popping steps never changes the list held in the
        // camera settings.
        _viewModel.steps = LinkedList(_cameraSettings.livenessStepList)

        _viewModel.binding = binding
        _permissionLauncher.launch(_cameraPermission)

        // All UI settings share one try block, so a value of the wrong type, such as a string for
        // autoProcess, prints a stack trace and skips every setting after it.
        try {
            // The default is 90000 ms (90 s). A JSON value of 60000 arrives from Gson as 60000.0
            // and becomes 60000L.
            val timeOut = _uiConfig["timeOut"] ?: 90000.0
            val mTimeOut = (timeOut as Double).toLong()
            timeoutTimer = FragmentCountdownTimer(this@CameraXFragment, mTimeOut)

            autoProcess = (_uiConfig["autoProcess"] ?: false) as Boolean

            if (autoProcess) binding.btnAccept.visibility = View.INVISIBLE

            // Either a colour string or the resource colour Int; colorOf turns both into a colour
            // Int.
            val primaryColorHex = _uiConfig["closeColor"] ?: ContextCompat.getColor(requireContext(), R.color.liveness_camerax_primary)
            val color = colorOf(primaryColorHex)
            binding.btnBack.setColorFilter(color, PorterDuff.Mode.SRC_IN)

            // Only a value equal to the RIGHT enum's string moves the close button; any other
            // value keeps its layout position.
            var closePosition = _uiConfig["closePosition"] ?: EnumPosition.LEFT.toString()

            val params = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT,
            )

            if (closePosition == EnumPosition.RIGHT.toString()) {
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
                binding.btnBack.layoutParams = params
            }

            primaryColor = _uiConfig["primaryColor"] ?: ContextCompat.getColor(requireContext(), R.color.liveness_camerax_primary)
            failColor = _uiConfig["failColor"] ?: ContextCompat.getColor(requireContext(), R.color.liveness_camerax_primary)
            // Must be a colour string; a non-string value makes the cast throw and ends the
            // settings block.
            val backgroundColor = _uiConfig["backgroundColor"] ?: "#FFFFFF"
            binding.container.setBackgroundColor(Color.parseColor(backgroundColor as String))

            val textToolbarColorHex =
                _uiConfig["textToolbarColor"] ?: ContextCompat.getColor(requireContext(), R.color.liveness_camerax_black)
            binding.toolbarText.setTextColor(colorOf(textToolbarColorHex))

            val textColorHex =
                _uiConfig["textColor"] ?: ContextCompat.getColor(requireContext(), R.color.liveness_camerax_black)
            binding.txtHeaderTitle.setTextColor(colorOf(textColorHex))

            val textHighlightColorHex = _uiConfig["textHighlightColor"] ?: ContextCompat.getColor(requireContext(), R.color.liveness_camerax_black)
            binding.tvStatusText.setTextColor(colorOf(textHighlightColorHex))

            // The value is stringified, so only a non-empty string path triggers a font load.
            val fontPath = _uiConfig["font"] ?: ""
            // A non-empty font setting names a font asset; the text views and the accept button
            // switch to its typeface. A failed load keeps the current typefaces.
            if (fontPath.toString().isNotEmpty()) {
                try {
                    val typeface: Typeface = Typeface.createFromAsset(resources.assets, fontPath.toString())

                    binding.toolbarText.typeface = typeface
                    binding.txtHeaderTitle.typeface = typeface

                    binding.tvFailedText.typeface = typeface
                    binding.tvStatusText.typeface = typeface
                    binding.tvSuccessText.typeface = typeface
                    binding.btnAccept.typeface = typeface
                } catch (ex: Exception) {
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Binds the camera preview to the view finder, then builds the overlay paints from resources
     * before setConfigColor applies the UI config over them.
     */
    private fun setupOverlay() {
        _camera.bindPreview(binding.viewFinder)
        with(binding.overlayView) {
            val topMarginValue = TypedValue()
            // The resource is read as a raw float value, not as a converted dimension, so it must
            // be stored as a float.
            resources.getValue(R.dimen.liveness_camerax_overlay_top_margin, topMarginValue, true)
            ovalTopMargin = topMarginValue.float
            backgroundPaint = Paint().apply {
                color = ContextCompat.getColor(context, R.color.liveness_camerax_overlay_background)
                style = Paint.Style.FILL
            }
            borderPaint = Paint().apply {
                color = ContextCompat.getColor(context, R.color.liveness_camerax_overlay_border)
                strokeWidth = resources.getDimension(R.dimen.liveness_camerax_overlay_border_stroke)
                style = Paint.Style.STROKE
            }
            blurPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                color = resources.getColor(R.color.liveness_camerax_white_70)
                style = Paint.Style.FILL
                // A 50 px normal blur softens the edges of whatever is filled with this paint.
                maskFilter = BlurMaskFilter(50f, BlurMaskFilter.Blur.NORMAL)
            }
            clearPaint = Paint().apply {
                isAntiAlias = true
                // Drawing with the CLEAR transfer mode erases the covered pixels to transparent.
                xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
                style = Paint.Style.FILL
            }
            setConfigColor(_uiConfig)
            invalidate() // Redraw with new margin
        }

        with(binding) {
            overlayView.visibility = View.VISIBLE
            showOvalGuide()
            layoutFailed.visibility = View.GONE

            // In manual mode the prompt asks the user to tap; in auto mode it starts with the
            // no-face message.
            toSpanned(
                if (!autoProcess) getString(R.string.liveness_camerax_message_scan_tap_proceed) else getString(
                    R.string.liveness_camerax_message_noface,
                ),
            )?.let {
                tvStatusText.text = it
            }

            layoutStatus.visibility = View.VISIBLE
            // This replaces the background paint built earlier in this method with the configured
            // background colour, white by default.
            val backgroundColor = _uiConfig["backgroundColor"] ?: "#FFFFFF"
            overlayView.backgroundPaint = Paint().apply {
                color = Color.parseColor(backgroundColor.toString())
                style = Paint.Style.FILL
            }
            overlayView.invalidate()
            btnBack.setOnClickListener(View.OnClickListener { onCancelClicked() })
            btnAccept.setOnClickListener(View.OnClickListener { onAcceptClicked() })
            btnTryAgain.setOnClickListener(View.OnClickListener { onRetryClicked() })
            // The accept button stays grey and disabled until noFaceTimer finishes or a face is
            // seen in the oval.
            btnAccept.isEnabled = false
            ViewColorUtils.setTint(Color.LTGRAY, btnAccept)
        }
    }

    /**
     * Called only after permission is granted. It ties the camera to the fragment lifecycle and
     * wires every view model output to the UI.
     */
    private fun observeViewModel() {
        lifecycle.addObserver(_camera.lifecycleObserver)

        // Empty messages are ignored, and only the zoom-in and zoom-out steps change the status
        // text.
        _viewModel.state.observe(viewLifecycleOwner) { state ->
            if (state.messageLiveness.isEmpty()) return@observe
            val stepLiveness = state.stepLiveness
            if (stepLiveness == StepLiveness.STEP_ZOOM_IN || stepLiveness == StepLiveness.STEP_ZOOM_OUT) {
                toSpanned(state.messageLiveness)?.let {
                    binding.tvStatusText.text = it
                }
            }
        }

        val viewModel = _viewModel
        // Starting here lets the accept button enable itself 3 s after the observers attach.
        noFaceTimer?.start()
        val faces = _camera.faces
        // Face detection runs in viewModelScope, so it is tied to the view model rather than to
        // the view.
        viewModel.viewModelScope.launch {
            FaceDetectionObserver(faces, viewModel).observe()
        }

        // In auto mode only a face in the oval matters. In manual mode a face enables the accept
        // button, and a missing face restarts the 3 s wait once per no-face period.
        PermissionUtils.observeData(viewModel.faceInOvalData, viewLifecycleOwner) { hasFace ->
            if (autoProcess) {
                if (hasFace == true) showNoFaceState()
            } else {
                if (hasFace == true) {
                    resetPrimaryColor()
                    toSpanned(getString(R.string.liveness_camerax_message_scan_tap_proceed))?.let {
                        binding.tvStatusText.text = it
                    }
                } else if (!isNoFaceTimerRunning) {
                    noFaceTimer?.start()
                    isNoFaceTimerRunning = true
                    if (!isTapEnabled) {
                        binding.tvStatusText.text =
                            resources.getString(R.string.liveness_camerax_message_noface)
                    }
                }
            }
        }

        // For example, true, true, false gives one start and one cancel. The picture is taken only
        // if the zoom-in check does not turn false before the 2 s end.
        PermissionUtils.observeData(viewModel.zoomInPassedData, viewLifecycleOwner) { passed ->
            if (passed == true) {
                if (!isCountingDown) {
                    isCountingDown = true
                    scanTimer?.start()
                    binding.tvStatusText.text = ""
                }
            } else {
                if (isCountingDown) {
                    isCountingDown = false
                    scanTimer?.cancel()
                }
            }
        }

        // Any emission, whatever its value, takes a picture and schedules the blur check of the
        // newest photos.
        PermissionUtils.observeData(viewModel.zoomOutPassedData, viewLifecycleOwner) {
            CoroutineScope(Dispatchers.IO).launch {
                _camera.takePicture { scheduleBlurCheck() }
            }
        }

        PermissionUtils.observeData(viewModel.lowPerformance, viewLifecycleOwner) { isLowPerform ->
        }

        // The view model signals when the camera should be released.
        PermissionUtils.observeData(viewModel.releaseEvent, viewLifecycleOwner) {
            _camera.release()
        }

        // A result of 1 swaps the camera UI for the success layout. Every result is handed on
        // after 650 ms, which leaves time for the layout change to show.
        PermissionUtils.observeData(viewModel.responseData, viewLifecycleOwner) { result ->
            if (result.result == 1) {
                binding.btnBack.visibility = View.GONE
                binding.btnAccept.visibility = View.GONE
                binding.btnTryAgain.visibility = View.GONE
                binding.viewFinder.visibility = View.GONE
                binding.overlayView.visibility = View.GONE
                binding.layoutSuccess.visibility = View.VISIBLE
            }
            Handler(Looper.getMainLooper()).postDelayed({
                onResponseReady(result)
            }, 650)
        }

        // A message starting with timeOut or NetworkError ends the screen with that error. Any
        // other message picks its subtitle by suffix, and Failed1 to Failed5 each select their own
        // enrolment text.
        PermissionUtils.observeData(viewModel.errorMessage, viewLifecycleOwner) { result ->
            binding.layoutFailed.visibility = View.VISIBLE
            binding.tvFailedText.text = toSpanned(resources.getString(R.string.liveness_camerax_text_live_failed))
            binding.tvStatusText.text = toSpanned(
                resources.getString(R.string.liveness_camerax_text_scan_failed_sub),
            )

            if (!result.isNullOrEmpty()) {
                if (result.startsWith("timeOut")) {
                    scheduleTimeout()
                } else if (result.startsWith("NetworkError")) {
                    scheduleNetworkError()
                } else {
                    Log.e(
                        "trueid",
                        "updateUIFailed : $result",
                    )
                    binding.layoutFailed.visibility = View.VISIBLE
                    binding.tvFailedText.text = toSpanned(resources.getString(R.string.liveness_camerax_text_scan_failed))

                    // Each check overwrites the message only on its own suffix, so a message
                    // ending in Failed3 gets the third text, and an unmatched message keeps the
                    // default subtitle.
                    var message = resources.getString(R.string.liveness_camerax_text_scan_failed_sub)
                    message =
                        if (result.endsWith("Failed1")) {
                            resources.getString(R.string.liveness_camerax_text_scan_failed_sub_enroll_err_1)
                        } else {
                            message
                        }
                    message =
                        if (result.endsWith("Failed2")) {
                            resources.getString(R.string.liveness_camerax_text_scan_failed_sub_enroll_err_2)
                        } else {
                            message
                        }
                    message =
                        if (result.endsWith("Failed3")) {
                            resources.getString(R.string.liveness_camerax_text_scan_failed_sub_enroll_err_3)
                        } else {
                            message
                        }
                    message =
                        if (result.endsWith("Failed4")) {
                            resources.getString(R.string.liveness_camerax_text_scan_failed_sub_enroll_err_4)
                        } else {
                            message
                        }
                    message =
                        if (result.endsWith("Failed5")) {
                            resources.getString(R.string.liveness_camerax_text_scan_failed_sub_enroll_err_5)
                        } else {
                            message
                        }

                    binding.tvStatusText.text = toSpanned(message)
                }
            }

            // After 500 ms the overlay is reset and the try-again button appears.
            Handler(Looper.getMainLooper()).postDelayed({
                showFaceOverlay()
            }, 500)

            // When no retries are left, the screen ends with MaxLimitTryAgain 650 ms later.
            if (viewModel.limitTryAgain == 0) {
                Handler(Looper.getMainLooper()).postDelayed({
                    _responseListener.onError(LivenessCameraXException.MaxLimitTryAgain())
                    requireActivity().finish()
                }, 650)
            }
        }

        PermissionUtils.observeData(viewModel.stepStatus, viewLifecycleOwner) { mStep ->
        }
    }

    /**
     * Loads the given photos off the main thread and scores each one, then returns to the main
     * thread either to show the failed scan or to send the base64 images to checkLiveness.
     */
    private fun runBlurCheck(bitmaps: List<String>) {
        try {
            var isBlurred = false
            binding.tvStatusText.text = toSpanned(resources.getString(R.string.liveness_loading_blur))
            val listBase64 = ArrayList<String>()

            GlobalScope.launch {
                PhotoLoader.loadPhotos(bitmaps)
                    .forEach {
                        val bitmap = it.bitMap
                        if (bitmap != null) {
                            // blurScore returns null only when scaling the bitmap fails.
                            val blurScore = blurScore(bitmap)!!
                            Log.e(_tag, "add listBase64.add(it.fileBase64)${it.createdAt}")
                            listBase64.add(it.fileBase64)
                            // A blurProbability of 0 disables the check; otherwise a photo is
                            // blurred when its score exceeds the threshold. With a threshold of
                            // 0.6, a score of 0.7 is blurred and 0.5 passes. Each photo overwrites
                            // the flag, so the last decoded photo decides.
                            isBlurred =
                                !(_livenessConfig.blurProbability == 0f || blurScore <= _livenessConfig.blurProbability)
                        }
                    }
                withContext(Dispatchers.Main) {
                    if (isBlurred) {
                        showScanFailed()
                    } else {
                        Log.e(
                            _tag,
                            "startCallApi  startCallApi ${listBase64.size}",
                        )

                        Log.e(
                            _tag,
                            "filesPath $listBase64",
                        )
                        val mViewModel = _viewModel
                        // limitTryAgain must be non-null here; a value of 0 or less reports
                        // MaxLimitTryAgain instead of calling the server.
                        if (mViewModel.limitTryAgain!! > 0) {
                            binding.tvStatusText.text =
                                toSpanned(resources.getString(R.string.liveness_status_loading))
                            val endPoint = _endPoint
                            // The outcome comes back through the responseData or errorMessage
                            // observers.
                            mViewModel.viewModelScope.launch {
                                mViewModel.checkLiveness(endPoint, listBase64)
                            }
                        } else {
                            _responseListener.onError(LivenessCameraXException.MaxLimitTryAgain())
                        }
                    }
                    delay(500)
                }
            }
        } catch (ignored: Exception) {
            showScanFailed()
        }
    }

    /**
     * Runs the blur model on a 600x600 RGB copy of [src] and returns the first positive output,
     * or 0 when the model fails or gives none; null if the bitmap cannot be scaled.
     */
    private fun blurScore(src: Bitmap): Float? {
        val width = 600
        val pixelCount = width * width
        val floatCount = pixelCount * 3

        val resizedBitmap = Bitmap.createScaledBitmap(src, width, width, true) ?: return null

        // The input tensor is 600 × 600 × 3 floats, which is 1,080,000 floats or 4,320,000 bytes,
        // in the platform's native byte order.
        val bb = ByteBuffer.allocateDirect(4 * floatCount)
        bb.order(ByteOrder.nativeOrder())

        val pixels = IntArray(pixelCount)
        resizedBitmap.getPixels(
            pixels,
            0,
            resizedBitmap.width,
            0,
            0,
            resizedBitmap.width,
            resizedBitmap.height,
        )
        var i = 0

        // Pixels are written row by row as R, G, B values scaled to 0..1. For example, 0xFF336699
        // becomes 0.2, 0.4 and 0.6, and alpha is dropped.
        while (i < width) {
            var k = 0
            while (k < width) {
                val pixelValue = pixels[i * width + k]
                bb.putFloat(((pixelValue shr 16 and 0xFF) / 255f))
                bb.putFloat(((pixelValue shr 8 and 0xFF) / 255f))
                bb.putFloat(((pixelValue and 0xFF) / 255f))
                k++
            }
            i++
        }
        // The output buffer holds 1000 floats and starts zero-filled.
        val out = ByteBuffer.allocateDirect(1000 * 4)
            .order(ByteOrder.nativeOrder()) // num batch * num Class * float_size

        try {
            // When there is no interpreter nothing runs, and the zero-filled output gives a score
            // of 0.
            _blurDetector.interpreter?.run(bb, out)
        } catch (e: Exception) {
            println(e.toString())
            return 0f
        }

        // The buffer is rewound so the float view starts at the first output value.
        out.rewind()
        // Get confidence values
        var score = 0f
        val arr = out.asFloatBuffer()

        val len = arr.capacity()

        if (len < 0) return 0f
        try {
            i = 0
            // Returns the first positive output; for outputs 0, -0.1, 0.73 the score is 0.73. With
            // no positive value the score stays 0.
            while (i <= len) {
                val value = arr[i]
                score = if (value > 0f) {
                    value
                } else if (i == len) {
                    break
                } else {
                    i++
                    continue
                }
                break
            }
        } catch (e: Exception) {
            println(e.toString())
        }
        return score
    }

    /**
     * Closing the screen reports a user cancellation before finishing.
     */
    private fun onCancelClicked() {
        _responseListener.onError(LivenessCameraXException.UserCanceledException())
        requireActivity().finish()
    }

    private fun onAcceptClicked() {
        showNoFaceState()
    }

    /**
     * Restores the initial tap-to-proceed UI. With no retries left it exits with MaxLimitTryAgain;
     * otherwise it resets the view model state to the first check, refills the step queue from the
     * settings and restarts the 3 s wait.
     */
    private fun onRetryClicked() {
        binding.layoutFailed.visibility = View.GONE
        binding.txtHeaderTitle.visibility = View.VISIBLE
        binding.btnAccept.visibility = View.VISIBLE
        binding.btnTryAgain.visibility = View.GONE
        isCountingDown = false

        binding.tvStatusText.text = toSpanned(resources.getString(R.string.liveness_camerax_message_noface))
        binding.btnAccept.isEnabled = false
        ViewColorUtils.setTint(Color.LTGRAY, binding.btnAccept)

        if (_viewModel.limitTryAgain!! == 0) {
            _responseListener.onError(LivenessCameraXException.MaxLimitTryAgain())
            requireActivity().finish()
            return
        }
        _viewModel.resetOverlay()
        showOvalGuide()
        _viewModel.isFinished = false
        _camera.clearPhotos()

        val viewModel = _viewModel
        Log.d(viewModel.TAG, "resetState  StateFaceWithOval.FRAME_YOUR_FACE_IN_OVAL")
        // The state is written directly to the mutable LiveData, so the observers see the
        // frame-your-face message for the first check.
        viewModel._state.value = LivenessViewState(
            viewModel.getStepMessage(LivenessMessage.FRAME_YOUR_FACE_IN_OVAL),
            false,
            StepLiveness.STEP_FIRST_CHECK,
        )
        _viewModel.steps.clear()

        // The previous queue is cleared and then replaced by a fresh copy of the configured steps.
        _viewModel.steps = LinkedList(_cameraSettings.livenessStepList)

        noFaceTimer?.start()
    }

    /**
     * Reports TimeOutFace and finishes after 50 ms.
     */
    internal fun scheduleTimeout() {
        Handler(Looper.getMainLooper()).postDelayed({
            _responseListener.onError(LivenessCameraXException.TimeOutFace())
            requireActivity().finish()
        }, 50)
    }

    /**
     * Puts the status layout just below the oval. For example, an oval top of 200 and height of
     * 500 with a 24 px margin gives a top margin of 724. The new LayoutParams replace any earlier
     * rules except horizontal centring.
     */
    private fun positionStatus() {
        val overlay = binding.overlayView
        val ovalBottom =
            overlay.rectZoomIn.height() + overlay.rectZoomIn.top
        val marginTop = ovalBottom + resources.getDimension(R.dimen.liveness_camerax_margin_top_oval).toInt()
        val params = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT,
        )
        params.topMargin = marginTop.toInt()
        params.addRule(RelativeLayout.CENTER_HORIZONTAL)
        binding.layoutStatus.layoutParams = params
        binding.tvStatusText.visibility = View.VISIBLE
    }

    /**
     * Waits 500 ms after the picture callback, then checks the two newest photo paths; with fewer
     * photos, takeLast returns the ones that exist.
     */
    private fun scheduleBlurCheck() {
        Handler(Looper.getMainLooper()).postDelayed(
            {
                try {
                    runBlurCheck(
                        _camera.photoPaths.takeLast(2),
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            },
            500,
        )
    }

    /**
     * Reports NetworkErrorException and finishes after 500 ms.
     */
    private fun scheduleNetworkError() {
        Handler(Looper.getMainLooper()).postDelayed({
            _responseListener.onError(LivenessCameraXException.NetworkErrorException())
            requireActivity().finish()
        }, 500)
    }

    override fun onHideStatus() {
        binding.tvStatusText.visibility = View.INVISIBLE
    }

    /**
     * Called by the overlay when a step is done. It drops that step from the queue and repositions
     * the now empty status text.
     */
    override fun onStepCompleted() {
        _viewModel.steps.pop()
        showOvalGuide()
        binding.tvStatusText.text = ""
    }

    /**
     * Reloads the two newest photos and passes their base64 data together with the server result,
     * then finishes the activity.
     */
    private fun onResponseReady(result: LivenessResponse) {
        val listPathImage = _camera.photoPaths
        val listBase64 = ArrayList<String>()
        PhotoLoader.loadPhotos(listPathImage.takeLast(2))
            .forEach {
                listBase64.add(it.fileBase64)
            }
        _responseListener.onSuccess(listBase64, result)
        requireActivity().finish()
    }

    /**
     * Stopping without finishing, for example when the app goes to the background, counts as a
     * context switch error and ends the screen. The timers are cancelled in every case so none
     * fires after the stop.
     */
    override fun onStop() {
        super.onStop()
        if (!requireActivity().isFinishing) {
            _responseListener.onError(LivenessCameraXException.ContextSwitchException())
            requireActivity().finish()
        }
        noFaceTimer?.cancel()
        scanTimer?.cancel()
        timeoutTimer?.cancel()
    }
}
