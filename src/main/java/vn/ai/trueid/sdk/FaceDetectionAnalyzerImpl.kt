/*
 * Runs face detection on camera frames and publishes each frame's results on a shared flow.
 * analyze passes the frame to the detector, the detector's face list reaches FaceAnalyzeCallback,
 * and that starts a FaceDetectionHandler whose mapper emits into results, which callers read
 * through flow().
 */
package vn.ai.trueid.sdk

import androidx.camera.core.ImageProxy

import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.face.Face

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch

class FaceDetectionAnalyzerImpl(
    private val scope: CoroutineScope,
    private val detector: FaceDetectorHelper
) : FaceDetectionAnalyzer {

    /**
     * With no replay or buffer, emit suspends until subscribers take the list, and a list emitted
     * while nothing subscribes is lost.
     */
    val results = MutableSharedFlow<List<FaceResult>>()
    override fun flow(): Flow<List<FaceResult>> = results.asSharedFlow()

    override suspend fun analyze(imageProxy: ImageProxy) {
        val mediaImage = imageProxy.image
        val callback = FaceAnalyzeCallback(imageProxy)
        // Frames without a media image never reach the detector.
        mediaImage?.let {
            val image = InputImage.fromMediaImage(it, imageProxy.imageInfo.rotationDegrees)
            detector.detectFaces(
                image,
                FaceListCallback(callback),
                NoOpAction,
                ImageProxyCloser(imageProxy)
            )
        }
    }

    private inner class FaceAnalyzeCallback(
        private val imageProxy: ImageProxy
    ) : (List<Face>) -> Unit {
        override fun invoke(faces: List<Face>) {
            scope.launch {
                FaceDetectionHandler(this@FaceDetectionAnalyzerImpl, faces, imageProxy).handle()
            }
        }
    }
}
