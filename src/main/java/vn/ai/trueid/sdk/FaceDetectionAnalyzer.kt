package vn.ai.trueid.sdk

import kotlinx.coroutines.flow.Flow

/**
 * Frame analyzer that publishes the faces it finds in each frame.
 */
interface FaceDetectionAnalyzer : ImageAnalyzer {
    fun flow(): Flow<List<FaceResult>>
}
