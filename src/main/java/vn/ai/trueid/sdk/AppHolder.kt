package vn.ai.trueid.sdk

import android.app.Application

object AppHolder {

    /**
     * DialogHolder is built on first access; application must be set before then.
     */
    val containerLazy: Lazy<DialogHolder> = lazy { DialogHolder(application) }
    val container: DialogHolder
        get() = containerLazy.value

    @Volatile
    lateinit var application: Application
}
