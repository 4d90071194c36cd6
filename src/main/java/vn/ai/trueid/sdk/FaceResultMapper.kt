/*
 * Turns one frame's detected faces into FaceResult values, adds the frame's average brightness and
 * crop rectangle, closes the frame and emits the list to the analyzer's flow.
 */
package vn.ai.trueid.sdk

import androidx.camera.core.ImageProxy

import com.google.mlkit.vision.face.Face
import com.google.mlkit.vision.face.FaceLandmark

import java.nio.ByteBuffer

class FaceResultMapper(
    private val image: ImageProxy,
    private val faces: List<Face>,
    private val analyzer: FaceDetectionAnalyzerImpl
) {
    suspend fun mapAndEmit() {
        // Mean of the first plane's bytes, each read as unsigned: bytes 0x10 and 0xF0 give (16 +
        // 240) / 2 = 128.0. An empty plane gives NaN, and a missing media image gives 0.
        val luminosity = image.image?.let { media ->
            val buffer: ByteBuffer = media.planes[0].buffer
            // Resets the position to zero so the whole plane is read even if it was read before.
            buffer.rewind()
            val data = ByteArray(buffer.remaining())
            buffer.get(data)
            data.map { it.toInt() and 0xFF }.average().toFloat()
        } ?: 0f

        val results = faces.map { face ->
            val bounds = face.boundingBox
            val euX = face.headEulerAngleX
            val euY = face.headEulerAngleY
            val euZ = face.headEulerAngleZ
            val smiling = face.smilingProbability
            val rightEyeOpen = face.rightEyeOpenProbability
            val leftEyeOpen = face.leftEyeOpenProbability
            val focusRect = image.image?.cropRect
            val leftEye = face.getLandmark(FaceLandmark.LEFT_EYE)
            val rightEye = face.getLandmark(FaceLandmark.RIGHT_EYE)
            var result = FaceResult(
                face.trackingId,
                bounds,
                euX,
                euY,
                euZ,
                smiling,
                rightEyeOpen,
                leftEyeOpen,
                0f,
                focusRect,
                leftEye,
                rightEye
            )

            // Replaces the first result when the media image exists, so luminosity is 0 and
            // imageRect is null only when there is none.
            image.image?.let {
                result = FaceResult(
                    face.trackingId,
                    bounds,
                    euX,
                    euY,
                    euZ,
                    smiling,
                    rightEyeOpen,
                    leftEyeOpen,
                    luminosity,
                    it.cropRect,
                    leftEye,
                    rightEye
                )
            }

            result

        }
        // Closed only after mapping, since the loop reads image.image for every face.
        image.close()
        analyzer.results.emit(results)
    }
}
