package example

import android.app.Activity
import android.os.Bundle
import android.widget.TextView
import vn.ai.trueid.ekyc.AuthenListener
import vn.ai.trueid.ekyc.AuthenticationID
import vn.ai.trueid.ekyc.EnrollListener
import vn.ai.trueid.ekyc.models.AuthenInput
import vn.ai.trueid.ekyc.models.AuthenResult
import vn.ai.trueid.ekyc.models.EnrollInput
import vn.ai.trueid.ekyc.models.EnrollResult
import vn.ai.trueid.ekyc.models.SDKConfig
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
        if (intent.getStringExtra("sdk") == "authen") startAuthentication(domain) else startLiveness(domain)
    }

    /** AuthenticationID: the person enrolled from their ID card's chip, then their face authenticated. */
    private fun startAuthentication(domain: String) {
        AuthenticationID.configure(this, SDKConfig(domain, "/face/v1.0/authen", "/face/v1.0/enroll", "/v1/oauth/accessToken",
            "example-app", "example-secret", 3, "#1565C0", "#1565C0", "#D32F2F", "#000000", "#FFFFFF", "#1565C0", "{}"))
        AuthenticationID.setLanguage(this, "en")
        val person = EnrollInput("person-1", "001090012345", "request-1", "05031990", "05032030", 0, 0, "trans-1")
        AuthenticationID.startFaceEnroll(this, person, object : EnrollListener {
            override fun onComplete(res: EnrollResult?) {
                show("Enrolment: code=${res?.code} ${res?.errorMessage} ${res?.enrollResult}")
                if (res?.code != 1) return
                AuthenticationID.startFaceAuthen(this@HostActivity, AuthenInput("trans-2", "person-1"), object : AuthenListener {
                    override fun onComplete(res: AuthenResult) =
                        show("Authentication: code=${res.code} ${res.errorMessage}, ${res.rawImage.size} photos")
                })
            }
        })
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
