/*
 * Implements the camera controller with CameraX. bindPreview waits for the process camera
 * provider, then binds a preview, a lazily built capture use case and an analysis use case to the
 * front camera. Analysis frames go through a FrameAnalyzer to the analyzer in SdkDependencies,
 * whose flow getFaces exposes. takePicture writes to the capture file manager's file and reports
 * the result through the callback. onDestroy shuts down the executor and clears photos, while the
 * other lifecycle callbacks do nothing.
 */
package vn.ai.trueid.sdk.camera

import android.content.Context
import android.view.Surface
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.content.ContextCompat
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.google.common.util.concurrent.ListenableFuture
import kotlinx.coroutines.flow.Flow
import vn.ai.trueid.sdk.CameraController
import vn.ai.trueid.sdk.CameraSettingsDomain
import vn.ai.trueid.sdk.CaptureCallback
import vn.ai.trueid.sdk.FaceResult
import vn.ai.trueid.sdk.FrameAnalyzer
import vn.ai.trueid.sdk.ImageCaptureData
import vn.ai.trueid.sdk.SdkContainer
import vn.ai.trueid.sdk.SdkDependencies
import vn.ai.trueid.sdk.domain.model.exceptions.LivenessCameraXException

class CameraXImpl(
    private val context: Context,
    cameraSettings: CameraSettingsDomain,
    private val listener: CaptureCallback,
    private val lifecycleOwner: LifecycleOwner,
    private val captureFileManager: ImageCaptureData
) : CameraController, DefaultLifecycleObserver {

    /**
     * Created on first access by getFaces or bindCamera; its analyzer and executor are shared by
     * analysis, getFaces and onDestroy.
     */
    val dependencies: SdkDependencies by lazy { SdkDependencies() }

    /**
     * The flow only carries results after bindCamera has attached the analyzer to image analysis.
     */
    override fun getFaces(): Flow<List<FaceResult>> = dependencies.analyzer.flow()

    private fun bindCamera(
        lifecycleOwner: LifecycleOwner,
        provider: ListenableFuture<ProcessCameraProvider>,
        previewView: PreviewView
    ) {
        // Runs inside the future's listener, so the future has already completed when get is
        // called.
        val cameraProvider = provider.get()
        val preview = Preview.Builder()
            .build()
            .also { it.setSurfaceProvider(previewView.surfaceProvider) }

        // KEEP_ONLY_LATEST drops frames that arrive while the analyzer is busy, so analysis always
        // works on the newest frame.
        val imageAnalysis = ImageAnalysis.Builder()
            .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
            .build()
        // The scope comes from SdkContainer's lifecycle owner, not from the lifecycleOwner passed
        // to this method.
        val scope = SdkContainer.lifecycleOwner.lifecycleScope
        val frameAnalyzer = FrameAnalyzer(scope)
        frameAnalyzer.analyzers.addAll(arrayOf(dependencies.analyzer))
        // Analysis runs on dependencies.executor, the same executor that onDestroy shuts down.
        imageAnalysis.setAnalyzer(dependencies.executor, frameAnalyzer)

        try {
            // Unbinding first makes a repeated bindPreview replace the earlier use cases instead
            // of adding more.
            cameraProvider.unbindAll()
            cameraProvider.bindToLifecycle(
                lifecycleOwner,
                CameraSelector.DEFAULT_FRONT_CAMERA,
                preview,
                imageCapture,
                imageAnalysis,
            )
        } catch (ex: Exception) {
            ex.printStackTrace()
            // Exceptions from unbinding or binding are not rethrown; they reach the listener as
            // StartCameraException with the original message and cause.
            listener.onError(LivenessCameraXException.StartCameraException(ex.message, ex.cause))
        }
    }

    /**
     * The same lazy instance is bound here and used by takePicture, so capture works only after
     * binding.
     */
    private val imageCapture: ImageCapture by lazy {
        // The target rotation is fixed at ROTATION_0 rather than following the display.
        ImageCapture.Builder().build()
            .apply { targetRotation = Surface.ROTATION_0 }
    }

    override fun onDestroy(owner: LifecycleOwner) {
        // The boolean result of clearPhotos is ignored here.
        dependencies.executor.shutdown()
        captureFileManager.clearPhotos()
    }

    override fun bindPreview(previewView: PreviewView) {
        val application = SdkContainer.application
        val cameraProviderFuture = ProcessCameraProvider.getInstance(application)
        // The listener runs on the main executor, so binding the camera happens on the main
        // thread.
        cameraProviderFuture.addListener({
                                             bindCamera(lifecycleOwner, cameraProviderFuture, previewView)
                                         }, ContextCompat.getMainExecutor(context))
    }

    override fun takePicture(onSaved: () -> Unit) {
        // The file is read once and captured, so the success callback reports the same file that
        // was written.
        val file = captureFileManager.file
        imageCapture.takePicture(
            ImageCapture.OutputFileOptions.Builder(file).build(),
            ContextCompat.getMainExecutor(context),
            object : ImageCapture.OnImageSavedCallback {
                override fun onError(exc: ImageCaptureException) {
                    listener.onError(exc)
                }

                override fun onImageSaved(output: ImageCapture.OutputFileResults) {
                    // The listener learns of the saved file before the caller's onSaved runs.
                    listener.onSuccess(file)
                    onSaved.invoke()
                }
            }
        )
    }

    override fun onCreate(owner: LifecycleOwner) {}

    override fun onStart(owner: LifecycleOwner) {}

    override fun onResume(owner: LifecycleOwner) {}

    override fun onPause(owner: LifecycleOwner) {}

    override fun onStop(owner: LifecycleOwner) {}

    override fun getPhotoPaths(): List<String> = captureFileManager.paths

    override fun clearPhotos(): Boolean = captureFileManager.clearPhotos()

    /**
     * Returns itself so the host can register it; onDestroy only runs if this observer is
     * registered.
     */
    override fun getLifecycleObserver(): LifecycleObserver = this

    override fun release() {
        // Only notifies the listener; it neither unbinds the camera nor shuts down the executor.
        listener.onRelease()
    }
}
