/*
 * Reads NFC data on the IO dispatcher, restarts the reader when the result is empty, and otherwise
 * builds a request body and submits it only while ScanState.nfcInfo is null.
 */
package unnamed

import android.content.Intent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import vn.ai.trueid.ekyc.utils.Helpers

suspend fun NfcScanFragment.nfcSubmitCoroutine(intent: Intent) {
    val encryptedData = withContext(Dispatchers.IO) {
        Helpers.logDebug("NFC readNfcJob readTask")
        readTask(intent)
    }
    // A null or empty read stops and restarts the reader and clears state.
    if (encryptedData.isNullOrEmpty()) {
        Helpers.logError("encryptedData.isNullOrEmpty()")
        this.stopNfcReader()
        Helpers.logError("restart Reader")
        this.startNfcReader()
        clearState()
        return
    }
    var body = initNfcData(encryptedData)

    if (ScanState.nfcInfo == null) {
        Helpers.logDebug("submitDataToSever submitDataToSever")
        submitDataToServer(body)
    } else {
        Helpers.logDebug("submitDataToSever body == null")
    }
}
