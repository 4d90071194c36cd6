package example

import android.app.Activity
import android.os.Bundle
import android.widget.TextView
import vn.ai.trueid.sdk.presentation.domain.configs.CameraSettings
import vn.ai.trueid.sdk.presentation.domain.configs.ConfigEndPoint
import vn.ai.trueid.sdk.presentation.domain.configs.LivenessConfig
import vn.ai.trueid.sdk.presentation.domain.configs.NetworkSettings
import vn.ai.trueid.sdk.presentation.navigation.TrueIDFaceDetectSDK

/**
 * A host app's screen: it points the SDKs at its backend (the "domain" extra) and starts them; what
 * each callback returns is shown and printed.
 */
class HostActivity : Activity() {
    private lateinit var status: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        status = TextView(this).also { setContentView(it) }
        val domain = intent.getStringExtra("domain")!!
        startLiveness(domain)
    }

    private fun startLiveness(domain: String) {
        TrueIDFaceDetectSDK.setLanguage("en")
        TrueIDFaceDetectSDK.setConfigUIDetectSettings(mapOf("primaryColor" to "#1565C0", "autoProcess" to false, "timeOut" to 60000))
        TrueIDFaceDetectSDK.setNetworkSettings(NetworkSettings(domain, 2, "example-app", "example-secret"))
        TrueIDFaceDetectSDK.setDomainEndpoint(ConfigEndPoint("$domain/v1/oauth/accessToken", "$domain/face/v1.0/liveness"))
        TrueIDFaceDetectSDK.setLivenessConfig(LivenessConfig(eyeOpenProbability = 0.5f))
        TrueIDFaceDetectSDK.startLiveness(this, CameraSettings()) { result ->
            val response = result.successLivenessResponse
            show(
                "Liveness: " + if (response != null) "result=${response.result} message=${response.message}, ${result.rawImage?.size} photos"
                else "error ${result.error?.message}"
            )
        }
    }

    private fun show(text: String) {
        status.append(text + "\n")
        println(text)
    }
}
