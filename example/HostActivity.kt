/*
 * One Activity reads the "domain" and "sdk" extras in onCreate and starts one of four SDK flows:
 * ID-chip enrolment followed by face authentication, ID card capture, video eKYC, or face liveness
 * by default. Each flow is configured with endpoints built from the domain before it is started.
 * Every result callback goes through show, which appends a line to the TextView that fills the
 * screen and also prints it to standard output. Authentication is chained inside the enrolment
 * callback, so it starts only after enrolment reports success.
 */
package example

import android.app.Activity
import android.os.Bundle
import android.widget.TextView
import com.dalvovo.ekycvideouploading.EkycModuleManager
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
import vng.com.vn.trueid.TrueID
import vng.com.vn.trueid.TrueIDListener
import vng.com.vn.trueid.models.ConfigInfo
import vng.com.vn.trueid.models.VerificationResult

/**
 * A host app's screen: it points the SDKs at its backend (the "domain" extra) and starts them; what
 * each callback returns is shown and printed.
 */
class HostActivity : Activity() {
    /**
     * This is the activity's only view; show appends each SDK result to it.
     */
    private lateinit var status: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // status must be assigned before any SDK is started, because the result callbacks call
        // show, which writes to it.
        status = TextView(this).also { setContentView(it) }
        // The "domain" extra is required: when it is missing, !! throws a NullPointerException
        // before any SDK is started.
        val domain = intent.getStringExtra("domain")!!
        // A missing "sdk" extra or any value other than the three listed falls through to the
        // liveness flow.
        when (intent.getStringExtra("sdk")) {
            "authen" -> startAuthentication(domain)
            "trueid" -> startTrueId(domain)
            "video" -> startVideo(domain)
            else -> startLiveness(domain)
        }
    }

    /** AuthenticationID: the person enrolled from their ID card's chip, then their face authenticated. */
    private fun startAuthentication(domain: String) {
        // The authentication, enrolment and token paths are relative to the domain, and all the
        // SDK settings are passed positionally to SDKConfig.
        AuthenticationID.configure(this, SDKConfig(domain, "/face/v1.0/authen", "/face/v1.0/enroll", "/v1/oauth/accessToken",
            "example-app", "example-secret", 3, "#1565C0", "#1565C0", "#D32F2F", "#000000", "#FFFFFF", "#1565C0", "{}"))
        AuthenticationID.setLanguage(this, "en")
        val person = EnrollInput("person-1", "001090012345", "request-1", "05031990", "05032030", 0, 0, "trans-1")
        AuthenticationID.startFaceEnroll(this, person, object : EnrollListener {
            override fun onComplete(res: EnrollResult?) {
                show("Enrolment: code=${res?.code} ${res?.errorMessage} ${res?.enrollResult}")
                // Any code other than 1, or a null result, ends the flow after the enrolment line
                // has been shown.
                if (res?.code != 1) return
                // this@HostActivity is needed because a bare this here refers to the listener
                // object.
                AuthenticationID.startFaceAuthen(this@HostActivity, AuthenInput("trans-2", "person-1"), object : AuthenListener {
                    override fun onComplete(res: AuthenResult) =
                        show("Authentication: code=${res.code} ${res.errorMessage}, ${res.rawImage.size} photos")
                })
            }
        })
    }

    /** TrueID: the person's ID card, front and back, and the fields read from it, which they review. */
    private fun startTrueId(domain: String) {
        // The domain is passed for both the eKYC and OAuth bases. In the settings JSON,
        // stepVerification is itself a JSON-encoded string array inside a string.
        TrueID.configure(this, ConfigInfo(domain, "/ekyc/v1.2", domain, "/v1/oauth", "example-app", "example-secret"),
            """{"isLockSimulator": false, "allowEditOcr": true, "stepVerification": "[\"FRONT\",\"BACK\"]"}""")
        TrueID.start(this, object : TrueIDListener {
            override fun completion(result: VerificationResult) = show("TrueID: code=${result.code} ${result.errorMesssage}, " +
                "${result.idInfo?.fullname} ${result.idInfo?.idNumber}, decision=${result.decision}")
        })
    }

    /** The video eKYC SDK, level 2: the person records the video, which is uploaded. */
    private fun startVideo(domain: String) {
        // The builder chain sets the endpoint, partner, token and card type, then startLevel2
        // launches the flow; the listener receives whatever value the SDK reports.
        EkycModuleManager().setEndpoint(domain).setPartnerCode("EXAMPLE").setToken("customer-token-1").setIdCardType("ID_CARD")
            .setCallbackListener { show("Video eKYC: $it") }.startLevel2(this)
    }

    private fun startLiveness(domain: String) {
        TrueIDFaceDetectSDK.setLanguage("en")
        TrueIDFaceDetectSDK.setConfigUIDetectSettings(mapOf("primaryColor" to "#1565C0", "autoProcess" to false, "timeOut" to 60000))
        TrueIDFaceDetectSDK.setNetworkSettings(NetworkSettings(domain, 2, "example-app", "example-secret"))
        // Here the endpoints are absolute URLs built from the domain, while NetworkSettings above
        // takes the domain alone.
        TrueIDFaceDetectSDK.setDomainEndpoint(ConfigEndPoint("$domain/v1/oauth/accessToken", "$domain/face/v1.0/liveness"))
        TrueIDFaceDetectSDK.setLivenessConfig(LivenessConfig(eyeOpenProbability = 0.5f))
        // The callback gets either a successful liveness response or an error; the photo count
        // reads null when rawImage is null.
        TrueIDFaceDetectSDK.startLiveness(this, CameraSettings()) { result ->
            val response = result.successLivenessResponse
            show(
                "Liveness: " + if (response != null) "result=${response.result} message=${response.message}, ${result.rawImage?.size} photos"
                else "error ${result.error?.message}"
            )
        }
    }

    /**
     * Appends a line to the TextView and prints it, so each result shows on screen and also
     * appears in the output of a JVM test run.
     */
    private fun show(text: String) {
        status.append(text + "\n")
        println(text)
    }
}
