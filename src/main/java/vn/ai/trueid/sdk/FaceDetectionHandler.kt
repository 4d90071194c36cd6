/*
 * Moves the mapping of one frame's faces off the caller's thread.
 */
package vn.ai.trueid.sdk

import androidx.camera.core.ImageProxy

import com.google.mlkit.vision.face.Face

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class FaceDetectionHandler(
    private val analyzer: FaceDetectionAnalyzerImpl,
    private val faces: List<Face>,
    private val image: ImageProxy
) {
    fun handle() {
        // A new IO scope, so handle returns at once and cancelling the analyzer's scope does not
        // stop this mapping.
        CoroutineScope(Dispatchers.IO).launch {
            FaceResultMapper(image, faces, analyzer).mapAndEmit()
        }
    }
}
