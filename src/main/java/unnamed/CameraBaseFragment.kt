/*
 * Sets up a camera screen in a fixed order. onCreateView inflates the layout into previewBinding,
 * and onViewCreated makes the executor and calls setupView. It then asks for the camera provider,
 * or first for the permission. The provider arrives on the main executor and is stored in
 * cameraProvider before startCamera runs, so a subclass can use it there. A denied permission goes
 * to viewModel.onSecurityError, a provider failure is only logged, and onDestroyView shuts the
 * executor and clears the binding.
 */
package unnamed

import android.app.Activity
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.camera.core.AspectRatio
import androidx.camera.core.Camera
import androidx.camera.core.CameraInfo
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import vn.ai.trueid.ekyc.AuthenticationID
import vn.ai.trueid.ekyc.R
import vn.ai.trueid.ekyc.utils.Helpers
import vng.com.vn.trueid.models.SecurityEx

/**
 * A camera screen of the flow: authen_fragment_camera, the CAMERA permission, the camera provider,
 * then setupView() and startCamera() of the subclass.
 */
open class CameraBaseFragment : BaseScanFragment() {

    /**
     * Null before onCreateView and after onDestroyView.
     */
    var previewBinding: CameraPreviewBinding? = null
    var cameraProvider: ProcessCameraProvider? = null
    /**
     * Back lens unless a subclass changes it.
     */
    var lensFacing = CameraSelector.LENS_FACING_BACK
    var preview: Preview? = null
    var imageAnalysis: ImageAnalysis? = null
    var camera: Camera? = null
    /**
     * Set in onViewCreated, so reading it earlier throws; shut down in onDestroyView.
     */
    lateinit var cameraExecutor: ExecutorService

    /** The close button leaves the flow, as back does. */
    val callback = object : Callback {
        // viewModel.start clears the scan state before completing, so the run ends with no error
        // result.
        override fun onClose() = viewModel.start()
    }

    interface Callback {
        fun onClose()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.authen_fragment_camera, container, false)
        previewBinding = CameraPreviewBinding(view as ConstraintLayout, view.findViewById(R.id.viewFinder))
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        cameraExecutor = Executors.newSingleThreadExecutor()
        setupView()
        // With the permission already held, the provider is asked for at once; otherwise
        // onRequestPermissionsResult asks for it.
        if (hasCameraPermission(hostActivity)) {
            requestCameraProvider()
        } else {
            requestPermissions(Permissions.CAMERA_PERMISSIONS, PERMISSIONS_REQUEST_CODE)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Results of any other request are ignored.
        if (requestCode != PERMISSIONS_REQUEST_CODE) return
        // Only the first result is checked; an empty array, as on a cancelled prompt, counts as
        // denied.
        if (grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED) {
            requestCameraProvider()
        } else {
            viewModel.onSecurityError(SecurityEx.PERMISSION_DENIED)
        }
    }

    private fun requestCameraProvider() {
        val future = ProcessCameraProvider.getInstance(requireContext())
        // The listener runs on the main thread, so startCamera may touch views.
        future.addListener({
            try {
                cameraProvider = future.get()
                startCamera()
            } catch (e: Exception) {
                Helpers.logError("Camera initialization failed", e)
            }
        }, ContextCompat.getMainExecutor(requireContext()))
    }

    open fun setupView() {}

    open fun startCamera() {}

    fun onCameraInfo(cameraInfo: CameraInfo) {
        Helpers.logDebug("Camera sensor rotation", cameraInfo.sensorRotationDegrees)
    }

    /** The nearer of 4:3 and 16:9 to the screen's proportions. */
    fun calculateAspectRatio(width: Int, height: Int): Int {
        // Long side over short side, so orientation does not matter. For example, 1080x1920 gives
        // about 1.78 and picks 16:9, and 1200x1600 gives 1.33 and picks 4:3. A zero side gives
        // infinity, both distances are then infinite, and the tie picks 4:3.
        val ratio = max(width, height).toDouble() / min(width, height)
        return if (abs(ratio - 4.0 / 3) <= abs(ratio - 16.0 / 9)) AspectRatio.RATIO_4_3 else AspectRatio.RATIO_16_9
    }

    /** Goes on to the next step after the delay, the camera released. */
    fun scheduleAutoClose(delayMillis: Long) {
        Handler(Looper.getMainLooper()).postDelayed({
            cameraProvider?.unbindAll()
            viewModel.nextStep()
        }, delayMillis)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // A new executor is made in each onViewCreated, so shutting it here pairs with that.
        cameraExecutor.shutdown()
        previewBinding = null
    }

    companion object {
        /**
         * Matched in onRequestPermissionsResult to tell this prompt's result apart from others.
         */
        private const val PERMISSIONS_REQUEST_CODE = 10

        private fun hasCameraPermission(activity: Activity) = Permissions.CAMERA_PERMISSIONS.all {
            ContextCompat.checkSelfPermission(activity, it) == PackageManager.PERMISSION_GRANTED
        }

        /**
         * Leaving the app counts as a security error once the camera may run (its permission
         * granted, so the permission prompt is not one), unless the config disables security.
         */
        fun isSecurityRequired(activity: Activity): Boolean =
            !AuthenticationID.isDisableSecurity() && hasCameraPermission(activity)
    }
}
