package vn.ai.trueid.sdk

import android.content.Context

object SdkConfig {
    /**
     * Resolved on first access, so SdkContainer.application must be set before appContext is read.
     */
    private val appContextLazy: Lazy<Context> = lazy {
        SdkContainer.module.provideAppContext()
    }
    val appContext: Context by appContextLazy

    var storageMode: StorageType = StorageType.INTERNAL
}
