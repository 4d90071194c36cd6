package vng.com.vn.trueid

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.hardware.display.DisplayManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.DisplayMetrics
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.annotation.CallSuper
import androidx.camera.core.AspectRatio
import androidx.camera.core.Camera
import androidx.camera.core.CameraInfo
import androidx.camera.core.CameraSelector
import androidx.camera.core.CameraState
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageCapture
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.viewbinding.ViewBindings
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import unnamed.Permissions.CAMERA_PERMISSIONS
import vng.com.vn.trueid.models.SecurityEx
import vng.com.vn.trueid.utils.Helpers.Companion.logDebug
import vng.com.vn.trueid.utils.Helpers.Companion.logError

/**
 * Base Fragment class with predefined camera-related methods
 *
 * Extend this to have common camera-setup boilerplate done
 * automatically
 *
 * @constructor Create Base Fragment class handling camera initialization
 */
open class CameraFragment : BaseFragment() {
	
	// region Camera properties & accessors
	private val displayManager by lazy {
		requireContext().getSystemService(Context.DISPLAY_SERVICE) as DisplayManager
	}
    protected val watermarkResource: Int
        get() {
            val theme = ThemeColors.resolver
            return if (theme.isDarkColor(theme.backgroundColor))
                R.drawable.trueid_watermark_white else
                R.drawable.trueid_watermark_dark
        }

    protected var preview: Preview? = null
    protected var imageCapture: ImageCapture? = null
    protected var imageAnalysis: ImageAnalysis? = null
    protected var camera: Camera? = null
    protected var cameraProvider: ProcessCameraProvider? = null
    protected lateinit var cameraExecutor: ExecutorService
    protected lateinit var cameraSelector: CameraSelector
    protected var displayId: Int = -1
    protected var lensFacing = CameraSelector.LENS_FACING_BACK
    protected var _binding: CameraPreviewBinding? = null
    /**
     * Throws NullPointerException while _binding is null, that is, before onCreateView has run.
     */
    protected val binding: CameraPreviewBinding
        get() = _binding!!
    // endregion
    
    // region Volume key capture
	private val screenCaptureReceiver = object : BroadcastReceiver() {
		override fun onReceive(context: Context, intent: Intent) {
			// Only volume-down triggers the hook. A missing extra reads as 0 and is ignored.
			if (intent.getIntExtra("key_event_extra", 0) == KeyEvent.KEYCODE_VOLUME_DOWN) {
				onVolumeKeyPressed()
			}
		}
	}

	open fun onVolumeKeyPressed() {}
	// endregion
    
    private val displayListener = object : DisplayManager.DisplayListener {
        override fun onDisplayAdded(displayId: Int) {}
        override fun onDisplayRemoved(displayId: Int) {}
        // Only rotation of the display the camera is on is applied, and only to capture and
        // analysis. After the view is gone this returns Unit without doing anything.
        override fun onDisplayChanged(displayId: Int) = view?.let { view ->
            if (displayId == this@CameraFragment.displayId) {
                logDebug("Rotation changed: ${view.display.rotation}")
                imageCapture?.targetRotation = view.display.rotation
                imageAnalysis?.targetRotation = view.display.rotation
            }
        } ?: Unit
    }
    
    /**
     * Called after the display id is resolved, right before the camera provider is requested
     */
    protected open fun onCameraReady() {}
	
	/**
	 * Subclasses must call super, or the executor keeps running and the display listener leaks.
	 * cameraExecutor is created in onViewCreated.
	 */
	@CallSuper
	override fun onDestroyView() {
		super.onDestroyView()
		cameraExecutor.shutdown()
		displayManager.unregisterDisplayListener(displayListener)
	}
	
	companion object {
		const val PERMISSIONS_REQUEST_CODE = 10

		/**
		 * Checks that all camera-related permissions are granted
		 */
		fun hasAllPermissions(context: Context): Boolean = CAMERA_PERMISSIONS.all {
			ContextCompat.checkSelfPermission(
				context, it
			) == PackageManager.PERMISSION_GRANTED
		}
	}
	
	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.trueid_fragment_camera, container, false)
        val root = view as ConstraintLayout
        val viewFinderId = R.id.viewFinder
        val viewFinder = ViewBindings.findChildViewById<PreviewView>(view, viewFinderId)
        if (viewFinder == null) {
            val resourceName = view.resources.getResourceName(viewFinderId)
            throw NullPointerException("Missing required view with ID: " + resourceName)
        }
        _binding = CameraPreviewBinding(root, root, viewFinder)
        return binding.root
	}
	
	/**
	 * An empty grantResults, as when the request is cancelled, counts as denied. Only the first
	 * permission's result is checked.
	 */
	override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults)
		if (requestCode == PERMISSIONS_REQUEST_CODE) {
			val result = grantResults.firstOrNull()
			if (result == null || result != PackageManager.PERMISSION_GRANTED) {
				Toast.makeText(context, "Permission request denied", Toast.LENGTH_LONG).show()
				viewModel.progressLiveData.postValue(-1)
				viewModel.handleSecurityError(SecurityEx.PERMISSION_DENIED)
			} else {
				Toast.makeText(context, "Permission request granted", Toast.LENGTH_LONG).show()
				postDisplayResolve()
			}
		}
	}
	
	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
        // Initialize our background executor
        cameraExecutor = Executors.newSingleThreadExecutor()
        // Every time the orientation of device changes, update rotation for use cases
        displayManager.registerDisplayListener(displayListener, null)
        
		val context = requireContext()
		if (!hasAllPermissions(context)) {
            // Request camera-related permissions
			requestPermissions(CAMERA_PERMISSIONS, PERMISSIONS_REQUEST_CODE)
            viewModel?.progressLiveData?.postValue(1)
		} else {
			postDisplayResolve()
		}
	}
	
	/**
	 * Posting waits until the preview is attached so its display is available. If reading the
	 * display throws, displayId falls back to 0. onCameraReady always runs before the provider is
	 * requested.
	 */
	fun postDisplayResolve() {
		binding.preview.post {
            displayId = try {
                binding.preview.display.displayId
            } catch (e: Exception) { e.printStackTrace(); 0 }

            onCameraReady()

            requestCameraProvider()
		}
	}
	
	@SuppressLint("RestrictedApi")
	protected fun CameraInfo.observeCameraState() {
		cameraState.observe(viewLifecycleOwner) { state ->
			when (state.type) {
				CameraState.Type.PENDING_OPEN -> {
					logDebug("CameraState: Pending Open")
				}
				CameraState.Type.OPENING -> {
					logDebug("CameraState: Opening")
				}
				CameraState.Type.OPEN -> {
					logDebug("CameraState: Open")
				}
				CameraState.Type.CLOSING -> {
					logDebug("CameraState: Closing")
				}
				CameraState.Type.CLOSED -> {
					logDebug("CameraState: Closed")
				}
				else -> {}
			}
			state.error?.let { error ->
				when (error.code) {
					CameraState.ERROR_STREAM_CONFIG -> {
						logError("Stream config error")
					}
					CameraState.ERROR_CAMERA_IN_USE -> {
						logError("Camera in use")
					}
					CameraState.ERROR_MAX_CAMERAS_IN_USE -> {
						logError("Max cameras in use")
					}
					CameraState.ERROR_OTHER_RECOVERABLE_ERROR -> {
						logError("Other recoverable error")
					}
					CameraState.ERROR_CAMERA_DISABLED -> {
						logError("Camera disabled")
					}
					CameraState.ERROR_CAMERA_FATAL_ERROR -> {
						logError("Fatal error")
					}
					CameraState.ERROR_DO_NOT_DISTURB_MODE_ENABLED -> {
						logDebug("Do not disturb mode enabled")
					}
				}
			}
		}
	}
	
	/**
	 * Picks whichever of 4:3 or 16:9 is closer, regardless of orientation. For example, 1080x2340
	 * gives a ratio of 2.167, which is 0.389 from 16:9 and 0.833 from 4:3, so the result is 16:9.
	 * A tie returns 4:3.
	 */
	protected fun aspectRatio(width: Int, height: Int): Int {
		val previewRatio = max(width, height).toDouble() / min(width, height)
		if (abs(previewRatio - (4.0/3)) <= abs(previewRatio - (16.0/9))) {
			return AspectRatio.RATIO_4_3
		}
		return AspectRatio.RATIO_16_9
	}
	
	/**
	 * Use cases are unbound 100 ms after the call. If delay is under 100 ms, nextStep runs before
	 * the unbind does.
	 */
	protected fun gotoNextStep(delay: Long = 1_000L) {
		logDebug("gotoNextStep $delay")
        unbindAfterDelay()
        Handler(Looper.getMainLooper()).postDelayed({
            viewModel.nextStep()
        }, delay)
	}

    protected fun unbindAfterDelay() {
		Handler(Looper.getMainLooper()).postDelayed({
			unbindCameraUseCases()
		}, 100)
    }
    
    protected fun requestCameraProvider() {
        val cameraProviderFuture = ProcessCameraProvider.getInstance(requireContext())
        // This runs on the main executor. The back camera is preferred. If there is neither a back
        // nor a front camera, this throws inside the listener.
        cameraProviderFuture.addListener({
            cameraProvider = cameraProviderFuture.get()
            // Select lensFacing depending on the available cameras
            lensFacing = when {
                cameraProvider?.hasCamera(CameraSelector.DEFAULT_BACK_CAMERA) == true -> CameraSelector.LENS_FACING_BACK
                cameraProvider?.hasCamera(CameraSelector.DEFAULT_FRONT_CAMERA) == true -> CameraSelector.LENS_FACING_FRONT
                else -> throw IllegalStateException("Back and front camera are unavailable")
            }
            bindCameraUseCases()
        }, ContextCompat.getMainExecutor(requireContext()))
    }

    /**
     * Requires cameraProvider to be set and the preview to have a display; otherwise this throws.
     * unbindAll comes first so that rebinding after a configuration change does not try to bind
     * use cases that are already bound.
     */
    protected open fun bindCameraUseCases() {
        // Get screen metrics used to setup camera for full screen resolution
        val metrics = DisplayMetrics().also { binding.preview.display.getRealMetrics(it) }
        logDebug("Screen metrics: ${metrics.widthPixels} x ${metrics.heightPixels}")

        val screenAspectRatio = aspectRatio(metrics.widthPixels, metrics.heightPixels)
        logDebug("Preview aspect ratio: $screenAspectRatio")

        val rotation = binding.preview.display.rotation
        
        val localCameraProvider = cameraProvider
            ?: throw IllegalStateException("Camera initialization failed.")
        
        // CameraSelector
        cameraSelector = CameraSelector.Builder().requireLensFacing(lensFacing).build()
        
        // Preview
        preview = Preview.Builder()
            // We request aspect ratio but no resolution
            .setTargetAspectRatio(screenAspectRatio)
            // Set initial target rotation, we will have to call this again if rotation changes
            // during the lifecycle of this use case
            .setTargetRotation(rotation)
            .build()
        
        // ImageCapture
        imageCapture = ImageCapture.Builder()
            .setCaptureMode(ImageCapture.CAPTURE_MODE_MINIMIZE_LATENCY)
            // We request aspect ratio but no resolution to match preview config, but letting
            // CameraX optimize for whatever specific resolution best fits our use cases
            .setTargetAspectRatio(screenAspectRatio)
            // Set initial target rotation, we will have to call this again if rotation changes
            // during the lifecycle of this use case
            .setTargetRotation(rotation)
            .build()
        
        imageAnalysis = ImageAnalysis.Builder()
            // We request aspect ratio but no resolution
            .setTargetAspectRatio(screenAspectRatio)
            // Set initial target rotation, we will have to call this again if rotation changes
            // during the lifecycle of this use case
            .setTargetRotation(rotation)
            .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
            .build()
        
        // Must unbind the use-cases before rebinding them
        localCameraProvider.unbindAll()
        
        try {
            // A variable number of use-cases can be passed here -
            // camera provides access to CameraControl & CameraInfo
            camera = localCameraProvider.bindToLifecycle(
                this,
                cameraSelector,
                preview,
                imageCapture,
                imageAnalysis
            )
            
            // Attach the viewfinder's surface provider to preview use case
            preview?.setSurfaceProvider(binding.preview.surfaceProvider)
        } catch (exc: Exception) {
            // A binding failure is only logged. The surface provider is not attached and no error
            // reaches the view model.
            logError("Use case binding failed", exc)
        }
    }
	
	override fun onConfigurationChanged(newConfig: Configuration) {
		super.onConfigurationChanged(newConfig)
		// Rebinds so the aspect ratio and rotation follow the new screen. Before the provider is
		// there (permission pending, or CameraX still starting) there is nothing bound yet:
		// requestCameraProvider binds once it comes.
		if (cameraProvider != null) bindCameraUseCases()
	}

    private fun unbindCameraUseCases() {
        cameraProvider?.unbindAll()
    }
}
