/*
 * Reads an NFC tag off the main thread via NfcScanFragment, then continues on the caller's
 * context. When nothing is read, it restarts the reader and signals scan completion. Otherwise it
 * builds the request body and submits it, but only while no NFC info is stored in the session.
 */
package vng.com.vn.trueid

import android.content.Intent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import vng.com.vn.trueid.utils.Helpers

class SubmitDataJob (
    private val reader: NfcScanFragment,
    private val intent: Intent
) {
    suspend fun run() {
        val encryptedData = withContext(Dispatchers.IO) {
            Helpers.logDebug("NFC readNfcJob readTask")
            reader.readNfcTag(intent)
        }
        if (encryptedData.isNullOrEmpty()) {
            Helpers.logError("encryptedData.isNullOrEmpty()")
            reader.stopNfcReader()
            Helpers.logError("restart Reader")
            reader.startNfcReader()
            reader.onScanDone()
            return
        }
        val body = reader.initData(encryptedData)
        val storedNfcInfo = TrueIdSessionState.nfcInfo
        if (storedNfcInfo == null) {
            Helpers.logDebug("submitDataToSever submitDataToSever")
            reader.submitDataToServer(body)
        } else {
            Helpers.logDebug("submitDataToSever body == null")
        }
    }
}
