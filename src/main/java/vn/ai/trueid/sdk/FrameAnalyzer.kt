/*
 * Forwards each camera frame, requested at 480 by 480, to every registered ImageAnalyzer inside a
 * coroutine launched on the given scope.
 */
package vn.ai.trueid.sdk

import android.annotation.SuppressLint
import android.util.Size
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlin.jvm.internal.Ref

class FrameAnalyzer(private val scope: CoroutineScope) : ImageAnalysis.Analyzer {

    override fun getDefaultTargetResolution(): Size {
        return Size(480, 480)
    }

    internal val analyzers = mutableListOf<ImageAnalyzer>()

    @SuppressLint("UnsafeOptInUsageError")
    override fun analyze(imageProxy: ImageProxy) {
        // The lambda only launches a coroutine that hands the same imageProxy to each analyzer in
        // list order.
        val job: suspend () -> Unit = {
            scope.launch {
                analyzers.forEach { imageAnalyzer ->
                    imageAnalyzer.analyze(imageProxy)
                }
            }
        }
        // A fresh reference is made for every frame, so no job reference is shared between calls.
        val jobRef = Ref.ObjectRef<Job?>()
        RestartableLaunch(jobRef, scope, 300L, job).invoke()
    }
}
