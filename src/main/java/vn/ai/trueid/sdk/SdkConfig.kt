package vn.ai.trueid.sdk

import android.content.Context

object SdkConfig {
    /**
     * Resolved on first access, so SdkContainer.application must be set before settings is read.
     */
    private val settingsLazy: Lazy<Context> = lazy {
        SdkContainer.module.provideAppContext()
    }
    val settings: Context by settingsLazy

    var storageMode: StorageType = StorageType.INTERNAL
}
