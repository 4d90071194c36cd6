/*
 * Holds the settings for one liveness run in a process-wide singleton, starts the liveness
 * activity with them, and hands the outcome back to the caller. The host calls the setters first
 * and then startLiveness, which reads every stored value at that moment. It copies them into
 * Intent extras under the keys above, and turns the map values into JSON strings. The activity's
 * side later calls postResultCallback, which turns the internal result into the public model and
 * gives it to the callback that the last startLiveness stored. Settings stay in place between runs
 * until a setter replaces them.
 */
package vn.ai.trueid.sdk.presentation.navigation

import android.content.Context
import android.content.Intent

import com.google.gson.Gson

import timber.log.Timber

import vn.ai.trueid.sdk.LivenessCameraXResultDomain
import vn.ai.trueid.sdk.presentation.domain.configs.CameraSettings
import vn.ai.trueid.sdk.presentation.domain.configs.ConfigEndPoint
import vn.ai.trueid.sdk.presentation.domain.configs.LivenessConfig
import vn.ai.trueid.sdk.presentation.domain.configs.NetworkSettings
import vn.ai.trueid.sdk.presentation.domain.model.LivenessCameraXError
import vn.ai.trueid.sdk.presentation.domain.model.LivenessCameraXResult
import vn.ai.trueid.sdk.presentation.presentation.LivenessCameraXActivity

/**
 * The extra keys startLiveness puts the settings under; the liveness activity and its screens
 * read them back by these names.
 */
internal const val EXTRAS_LIVENESS_CAMERA_SETTINGS =
    "liveness_camerax_camera_settings"
internal const val EXTRAS_LIVENESS_LANGUAGE_SETTINGS =
    "liveness_camerax_language_settings"
internal const val EXTRAS_LIVENESS_BODY =
    "liveness_camerax_body"
internal const val EXTRAS_LIVENESS_HEADER =
    "liveness_camerax_header"
internal const val EXTRAS_LIVENESS_NETWORK_SETTINGS =
    "liveness_camerax_net_settings"
internal const val EXTRAS_LIVENESS_DOMAIN_ENDPOINT_SETTINGS =
    "liveness_camerax_domain_endpoint_settings"
internal const val EXTRAS_LIVENESS_CONFIG_SETTINGS =
    "liveness_config_settings"
internal const val EXTRAS_LIVENESS_UI_CONFIG_SETTINGS =
    "liveness_camerax_ui_config_settings"

object TrueIDFaceDetectSDK {

    private var mLanguage: String? = null

    /**
     * The three maps start empty, so an unset map reaches the activity as the JSON text "{}"
     * rather than as a missing extra.
     */
    private var body: Map<String, Any?> = emptyMap()
    private var header: Map<String, Any?> = emptyMap()
    private var configSettings: Map<String, Any?> = emptyMap()
    private var networkSettings: NetworkSettings? = null
    private var endpointConfig: ConfigEndPoint? = null
    /**
     * The default no-op drops any result that is posted before the first startLiveness.
     */
    private var callbackResult: (LivenessCameraXResult) -> Unit = {}
    private var livenessConfig: LivenessConfig? = null

    /**
     * Copies the image, the success response and the error fields one to one into the public
     * types. A null error stays null, so the callback receives no error object.
     */
    internal fun postResultCallback(livenessCameraXResult: LivenessCameraXResultDomain) {
        callbackResult.invoke(
            LivenessCameraXResult(
                livenessCameraXResult.rawImage,
                livenessCameraXResult.successLivenessResponse,
                livenessCameraXResult.error?.let { LivenessCameraXError(it.message, it.cause, it.exception) }
            )
        )
    }

    private fun initializeTimber() {
        // Planted once, so later starts don't print every line again.
        if (Timber.forest().none { it is Timber.DebugTree }) Timber.plant(Timber.DebugTree())
    }

    @JvmStatic
    fun setBody(body: Map<String, Any?>) {
        this.body = body
    }

    @JvmStatic
    fun setHeader(header: Map<String, Any?>) {
        this.header = header
    }

    @JvmStatic
    fun setNetworkSettings(network: NetworkSettings) {
        this.networkSettings = network
    }

    @JvmStatic
    fun setDomainEndpoint(config: ConfigEndPoint) {
        this.endpointConfig = config
    }

    @JvmStatic
    fun setLivenessConfig(livenessConfig: LivenessConfig) {
        this.livenessConfig = livenessConfig
    }

    @JvmStatic
    fun setLanguage(language: String?) {
        mLanguage = language
    }


    @JvmStatic
    fun setConfigUIDetectSettings(configSettings: Map<String, Any?>){
        this.configSettings = configSettings
    }

    /**
     * [context] Context of requestor
     * [cameraSettings] CameraSettings
     * [callback] Callback function
     */
    @JvmStatic
    fun startLiveness(
        context: Context,
        cameraSettings: CameraSettings = CameraSettings(),
        callback: (LivenessCameraXResult) -> Unit
    ) {
        // Runs on every start, and the check inside keeps the debug tree from being planted twice.
        initializeTimber()
        val intent = Intent(context, LivenessCameraXActivity::class.java).apply {
            putExtra(
                EXTRAS_LIVENESS_CAMERA_SETTINGS,
                cameraSettings
            )
            putExtra(
                EXTRAS_LIVENESS_LANGUAGE_SETTINGS,
                mLanguage
            )
            // The maps are passed as JSON strings rather than as map objects. Each call builds a
            // new Gson instance.
            putExtra(
                EXTRAS_LIVENESS_BODY,
                Gson().toJson(body)
            )
            putExtra(
                EXTRAS_LIVENESS_HEADER,
                Gson().toJson(header)
            )
            // These three objects go in as set; any of them is null if its setter was never
            // called.
            putExtra(
                EXTRAS_LIVENESS_NETWORK_SETTINGS,
                networkSettings
            )
            putExtra(
                EXTRAS_LIVENESS_DOMAIN_ENDPOINT_SETTINGS,
                endpointConfig
            )
            putExtra(
                EXTRAS_LIVENESS_CONFIG_SETTINGS,
                livenessConfig
            )
            putExtra(
                EXTRAS_LIVENESS_UI_CONFIG_SETTINGS,
                Gson().toJson(configSettings)
            )
        }

        // The activity launches asynchronously, so the callback is assigned before any result can
        // come from this run. Each start replaces the previous callback.
        context.startActivity(intent)
        callbackResult = callback
    }
}
