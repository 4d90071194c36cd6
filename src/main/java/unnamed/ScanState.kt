/*
 * Holds scan results shared across screens in companion fields. The camera flow writes mrzString
 * and mrzInfo, and resetState clears the other result fields and refreshes
 * EkycHelper.systemParams.
 */
package unnamed

import android.os.Build
import org.jmrtd.lds.icao.MRZInfo
import vn.ai.trueid.ekyc.models.EkycError
import vn.ai.trueid.ekyc.models.NfcInfo
import vn.ai.trueid.ekyc.models.VerificationResult
import vn.ai.trueid.ekyc.utils.Helpers

class ScanState {
    companion object {
        var mrzString: String = ""
        var verificationResult: VerificationResult? = null
        var nfcInfo: NfcInfo? = null
        var mrzInfo: MRZInfo? = null
        var ekycError: EkycError? = null
        /**
         * mrzString is not cleared here and keeps the previous text until it is overwritten.
         * systemParams is rebuilt from the platform, SDK level, device id and app version.
         */
        fun resetState() {
            ekycError = null
            verificationResult = null
            nfcInfo = null
            mrzInfo = null

            EkycHelper.systemParams = mapOf(
                "platform" to "android",
                "os_version" to Build.VERSION.SDK_INT.toString(),
                "device_id" to Helpers.uuid,
                "app_version" to Helpers.versionCode
            )
            Helpers.logDebug("systemParams:", EkycHelper.systemParams)
        }
    }
}
