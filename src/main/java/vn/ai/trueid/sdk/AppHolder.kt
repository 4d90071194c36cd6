package vn.ai.trueid.sdk

import android.app.Application

object AppHolder {

    /**
     * TrueIdModule is built on first access; application must be set before then.
     */
    val containerLazy: Lazy<TrueIdModule> = lazy { TrueIdModule(application) }
    val container: TrueIdModule
        get() = containerLazy.value

    @Volatile
    lateinit var application: Application
}
