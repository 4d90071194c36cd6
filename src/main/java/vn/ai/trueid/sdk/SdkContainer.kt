/*
 * Keeps the application and lifecycle owner the module needs; each must be set before the module's
 * matching provider runs.
 */
package vn.ai.trueid.sdk

import android.app.Application
import androidx.lifecycle.LifecycleOwner

object SdkContainer {

    @Volatile
    lateinit var application: Application
    lateinit var lifecycleOwner: LifecycleOwner

    private val moduleLazy: Lazy<SdkModule> = lazy {
        SdkModule()
    }

    val module: SdkModule
        get() = moduleLazy.value

}
