/*
 * Builds SDK dependencies on demand from state held in SdkContainer and SdkConfig. The app context
 * comes from the stored application, and the analyzer uses the stored lifecycle owner's scope.
 * Every provider except provideAppContext builds a new object on each call.
 */
package vn.ai.trueid.sdk

import android.content.Context
import androidx.lifecycle.lifecycleScope
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class SdkModule {
    fun provideAppContext(): Context = SdkContainer.application.applicationContext

    fun provideFileCallback(): FileCallback {
        return FileCallbackImpl(SdkConfig.appContext)
    }

    fun provideBlurDetector(): BlurDetector {
        return BlurDetector()
    }

    fun provideFaceDetectionAnalyzer(): FaceDetectionAnalyzer {
        val lifecycleScope = SdkContainer.lifecycleOwner.lifecycleScope
        val detector = ServiceHolder.detectorLazy.value
        return FaceDetectionAnalyzerImpl(lifecycleScope, detector)
    }

    fun provideExecutor(): ExecutorService {
        return Executors.newSingleThreadExecutor()
    }
}
