/*
 * Keeps one verification session's data as process-wide mutable state in a singleton: captured
 * images, the parsed person, NFC and MRZ data, the liveness outcome, identifiers and the last
 * error. getNfcResult and buildVerificationResult package this data for callers. The nested
 * manager's reset clears every field, stores an empty result in VerificationHolder, removes the
 * stored and cached access token, and rewrites the API system parameters.
 */
package vng.com.vn.trueid

import android.graphics.Bitmap
import android.os.Build
import org.jmrtd.lds.icao.MRZInfo
import vn.ai.trueid.ekyc.models.NFCStatus
import vng.com.vn.trueid.models.NfcInfo
import vng.com.vn.trueid.models.NfcResult
import vng.com.vn.trueid.models.Person
import vng.com.vn.trueid.models.RawImage
import vng.com.vn.trueid.models.TrueError
import vng.com.vn.trueid.models.VerificationResult
import vng.com.vn.trueid.utils.Helpers

internal object TrueIdSessionState {
    var verificationResult: VerificationResult? = null

    var nfcInfo: NfcInfo? = null

    var mrzInfo: MRZInfo? = null
    var lastError: TrueError? = null
    var person: Person? = null
    var idTypeName = ""
    var nfcStatus = NFCStatus.IGNORED.state
    var step = 0
    var livenessMode = LivenessDetectionMode.None
    var faceMatched = false
    var extraData: Map<String, Any>? = null
    var frontBitmap: Bitmap? = null
    var backBitmap: Bitmap? = null
    var selfieBitmap: Bitmap? = null
    var requestId: String? = null
    var referenceId: String? = null
    var sessionId: String? = null
    var transactionId: String? = null

    /**
     * With no lastError, code and message come from TrueError(0).
     */
    fun getNfcResult(): NfcResult {
        return NfcResult(
            nfcInfo = nfcInfo,
            code = lastError?.code ?: TrueError(0).code,
            errorMesssage = lastError?.message ?: TrueError(0).message
        )
    }

    /** Builds the final result from the buffered session data and keeps it in [verificationResult]. */
    fun buildVerificationResult(): VerificationResult {
        // Cleared first, so if building throws, no earlier result remains in the field.
        verificationResult = null
        return VerificationResult(
            nfcInfo = nfcInfo,
            idInfo = person,
            livenessCheck = faceMatched,
            ekycResult = extraData,
            rawImage = RawImage(
                front = frontBitmap,
                back = backBitmap,
                selfie = selfieBitmap
            )
        ).also { verificationResult = it }
    }

    val stateManager: TrueIdSessionStateManager get() = TrueIdSessionStateManager

    object TrueIdSessionStateManager {
        /**
         * lastError and currentError both return the same field.
         */
        fun lastError() = lastError
        fun currentError() = lastError

        fun setIdTypeName(name: String) {
            idTypeName = name
        }

        /**
         * The fields are nulled before buildVerificationResult runs, so the result it builds has
         * no NFC data, person, extra data or images, and livenessCheck is false.
         */
        fun reset() {
            frontBitmap = null
            sessionId = null
            transactionId = null
            backBitmap = null
            selfieBitmap = null
            referenceId = null
            requestId = null
            lastError = null
            person = null
            setIdTypeName("")
            step = 0
            setLivenessMode(LivenessDetectionMode.None)
            faceMatched = false
            extraData = null
            verificationResult = null
            nfcInfo = null
            mrzInfo = null
            // The final submission's result and records start anew, so no earlier person or
            // liveness is submitted again.
            VerificationHolder.verificationResult = buildVerificationResult().also { verificationResult = null }
            VerificationHolder.ocrRecord = null
            VerificationHolder.livenessRecord = null
            // The stored token is removed here and the in-memory copy at
            // TrueIdApi.AccessToken.cached below, so neither survives a reset.
            Helpers.getPrefs().edit().also {
                it.remove("ACCESS_TOKEN")
                it.apply()
                it.commit()
            }
            TrueIdApi.AccessToken.cached = null
            TrueIdApi.actions.also {
                val appVersion = Helpers.AppVersion
                // Replaces the whole map; os_version is SDK_INT as text, for example "34".
                it.systemParams = (
                    mapOf(
                        "platform" to "android",
                        "os_version" to "${Build.VERSION.SDK_INT}",
                        "device_id" to Helpers.deviceId,
                        "app_version" to appVersion
                    )
                )

                // user_id is added only when TrueFace.userId is non-empty; adding the pair builds
                // a new map.
                if (TrueFace.userId.isNotEmpty()) {
                    it.systemParams = it.systemParams + ("user_id" to TrueFace.userId)
                }
                Helpers.logDebug("systemParams:", it.systemParams)
            }
        }

        fun setLivenessMode(mode: LivenessDetectionMode) {
            livenessMode = mode
        }
    }
}
