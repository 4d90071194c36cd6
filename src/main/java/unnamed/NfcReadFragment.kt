/*
 * Reads an identity card chip over NFC and passes the result on to an import service. readTask
 * reads the chip with CardReader, using the document number, birth date and expiry date from
 * ScanState.mrzInfo, and returns the data groups. initNfcData wraps such a map with enrollment
 * ids. submitDataToServer either finishes at once or requests an access token and then posts the
 * data. A bottom sheet shows progress and chip errors; when it is destroyed, ScanState.nfcInfo is
 * cleared and the retry button appears.
 */
package unnamed

import android.content.Intent
import android.nfc.NfcAdapter
import android.nfc.Tag
import android.nfc.tech.IsoDep
import android.os.Parcelable
import android.widget.Toast
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import io.readcard.CardReader
import io.readcard.exception.CardReaderException
import io.readcard.model.CardReaderConfig
import org.json.JSONObject
import vn.ai.trueid.ekyc.AuthenticationID
import vn.ai.trueid.ekyc.R
import vn.ai.trueid.ekyc.models.EkycError
import vn.ai.trueid.ekyc.models.NfcResult
import vn.ai.trueid.ekyc.utils.Helpers
import vng.com.vn.trueid.show

class NfcReadFragment() : NfcScanFragment() {

    /**
     * Highest progress value seen from the card reader; it only rises, and nothing in this class
     * resets it.
     */
    var maxProgress = 0
    /**
     * One dialog per fragment, reused each time; every method that touches it checks isAdded
     * first.
     */
    val sheet: NfcBottomSheetDialog = NfcBottomSheetDialog()

    /**
     * Acts only on ON_DESTROY of the sheet: it clears ScanState.nfcInfo and shows the retry button
     * on the UI thread.
     */
    private fun onSheetLifecycle(
        owner: LifecycleOwner,
        event: Lifecycle.Event
    ) {
        if (event == Lifecycle.Event.ON_DESTROY) {
            ScanState.nfcInfo = null
            hostActivity.runOnUiThread {
                showTryButton()
            }
        }
    }

    override fun isSheetShowing(): Boolean {
        return sheet.isAdded && sheet.isVisible
    }

    override fun dismissBottomSheet() {
        Helpers.logDebug("dismissBottomSheet")
        if (sheet.isAdded)
            sheet.dismiss()
    }

    /**
     * Returns early when the sheet is already added, so it is never shown twice and the observer
     * is added only once per showing. Because it is not cancelable, back presses and outside taps
     * do not close it.
     */
    override fun showBottomSheet() {
        super.showBottomSheet()
        if (sheet.isAdded)
            return
        sheet.isCancelable = false;
        sheet.show(parentFragmentManager, "ModalBottomSheet")
        sheet.lifecycle.addObserver(LifecycleEventObserver { source, event ->
            onSheetLifecycle(source,event)
        })
    }

    /**
     * After the base stop, the chip error text is put on the sheet; runOnUiThread lets callers
     * that are off the UI thread use this.
     */
    override fun stopNfcRead() {
        super.stopNfcRead()
        hostActivity.runOnUiThread {
            showChipError()
        }
    }

    /**
     * Clearing state stops reading, which also shows the chip error if the sheet is attached.
     */
    override fun clearState() {
        stopNfcRead()
    }

    private fun showChipError() {
        if (sheet.isAdded) {
            sheet.showError(Helpers.resources.getString(R.string.true_id_error_scan_chip))
        }
    }

    /**
     * The base result is discarded. The returned map holds personId, transId and eKYCRequestId
     * from enrollInput, plus the given map nested under "nfcData", e.g. {personId, transId,
     * eKYCRequestId, nfcData: {sod, dg1, ...}}.
     */
    override fun initNfcData(mapData: Map<String, Any>): Map<String, Any> {
        super.initNfcData(mapData)
        Helpers.logDebug("initDataNFC initDataNFC initDataNFC")
        val nfcData = mutableMapOf<String, Any>()
        nfcData += mutableMapOf("personId" to AuthenticationID.enrollInput.personId)
        nfcData += mutableMapOf("transId" to AuthenticationID.enrollInput.transId)
        nfcData += mutableMapOf("eKYCRequestId" to AuthenticationID.enrollInput.eKYCRequestId)
        nfcData += mutableMapOf(
            "nfcData" to mapData
        )
        return nfcData;
    }

    override fun submitDataToServer(mapData: Map<String, Any>) {
        super.submitDataToServer(mapData)
        // Nothing is submitted unless an NFC listener is registered; the flow goes on to its next
        // step.
        if (!AuthenticationID.isInitNFCListener()) {
            dismissBottomSheet()
            viewModel.nextStep()
            return
        }
        // With no import URL, nothing is posted: the given map itself goes to the listener with
        // the code and message of EkycError(1), and the activity finishes.
        if (AuthenticationID.configInfo.configEndPoint.importnfc.url == "") {
            ScanState.ekycError = EkycError(1)
            dismissBottomSheet()
            if (AuthenticationID.isInitNFCListener()) {
                AuthenticationID.nfcListener?.completion(
                    NfcResult(
                        ScanState.nfcInfo,
                        mapData,
                        code = ScanState.ekycError?.code ?: EkycError(0).code,
                        errorMesssage = ScanState.ekycError?.message ?: EkycError(0).message,
                    )
                )
                hostActivity.finish()
            } else {
                viewModel.nextStep()
            }
        } else {
            val callback = object : EkycHelper.JsonCallback {
                // Same ending as the no-URL path, except that the listener receives the server
                // reply converted to a map instead of the card data.
                override fun onSuccess(json: JSONObject) {
                    dismissDialog()
                    ScanState.ekycError = EkycError(1)
                    dismissBottomSheet()
                    if (AuthenticationID.isInitNFCListener()) {
                        AuthenticationID.nfcListener?.completion(
                            NfcResult(
                                ScanState.nfcInfo,
                                JsonConverter.toMap(json),
                                code = ScanState.ekycError?.code ?: EkycError(0).code,
                                errorMesssage = ScanState.ekycError?.message ?: EkycError(0).message,
                            )
                        )
                        hostActivity.finish()
                    } else {
                        viewModel.nextStep()
                    }
                }

                override fun onError(error: EkycError) {
                    // A failed import ends the flow: the listener gets the error.
                    dismissDialog()
                    dismissBottomSheet()
                    ScanState.ekycError = error
                    viewModel.complete()
                }
            }
            Helpers.logError("import data NFC")
            val endPoint = AuthenticationID.configInfo.configEndPoint.importnfc.url
            Helpers.logDebug("trueid", "endPoint $endPoint")
            // Configured body fields are added to the card data. Where keys are equal the
            // configured value wins, because Map plus keeps the right side, e.g. {a:1} + {a:2}
            // gives {a:2}.
            val nfcDataImage = if (AuthenticationID.configInfo.configEndPoint.importnfc.body?.isNotEmpty() ?: false) {
                mapData + AuthenticationID.configInfo.configEndPoint.importnfc.body!!
            } else {
                mapData
            }
            // The import request (endPoint, merged data, JSON callback) is wrapped here and handed
            // to AccessTokenCallback below, so the token request is sent first.
            val requestCallback = TokenCallbackAdapter(
                AuthHeaderRequest(
                    nfcDataImage,
                    endPoint,
                    callback = JsonCallbackAdapter(callback)
                )
            )
            val headerRequestAccesToken = mutableMapOf<String, String>()
            headerRequestAccesToken += mapOf("Content-Type" to "application/json")
            headerRequestAccesToken += mapOf("Accept" to "application/json")
            // Form for an OAuth 2 client-credentials grant, built from the configured app id and
            // secret.
            val body = mutableMapOf<String, String>()
            body += mapOf("client_id" to AuthenticationID.configInfo.appId)
            body += mapOf("client_secret" to AuthenticationID.configInfo.appSecret)
            body += mapOf("grant_type" to "client_credentials")
            // Extra configured headers go with the access token request
            if (AuthenticationID.configHeader.length() > 0) {
                // A configured header named Content-Type or Accept replaces the default, because
                // += overwrites existing keys.
                for (key in AuthenticationID.configHeader.keys()) {
                    headerRequestAccesToken += mapOf(key to AuthenticationID.configHeader.getString(key))
                }
            }

            val tokenUrl = AuthenticationID.configInfo.configEndPoint.accesstoken.url
            EkycHelper.client.sendPost(
                tokenUrl,
                headerRequestAccesToken,
                body,
                AccessTokenCallback(requestCallback)
            )
        }
    }

    /**
     * Returns the chip data map. It returns null when the sheet is not attached, when any of the
     * three MRZ fields is null or empty, when readCard returns null, or after a
     * CardReaderException. Missing intent extras or a missing ScanState.mrzInfo throw through the
     * !! operators.
     */
    override fun readTask(intent: Intent): Map<String, Any>? {
        super.readTask(intent)
        val tagFromIntent = intent.extras!!.getParcelable<Parcelable>(NfcAdapter.EXTRA_TAG) as Tag?
        if (!sheet.isAdded)
            return null
        val cccd = ScanState.mrzInfo!!.documentNumber
        val doe = ScanState.mrzInfo!!.dateOfExpiry
        val dob = ScanState.mrzInfo!!.dateOfBirth
        // Only whether each field is present is logged, never its value.
        Helpers.logError("documentNumber " + if (cccd.isNullOrEmpty()) "missing" else "present")
        Helpers.logError("dateOfBirthDay " + if (dob.isNullOrEmpty()) "missing" else "present")
        Helpers.logError("expiryDate " + if (doe.isNullOrEmpty()) "missing" else "present")
        // In debug mode the raw values are shown in a toast.
        if(Helpers.debugMode) {
            hostActivity.runOnUiThread {
                showCardInfo(cccd,dob , doe)
            }
        }
        if (!cccd.isNullOrEmpty() && !doe.isNullOrEmpty() && !dob.isNullOrEmpty()) {
            try {
                // Asks the reader for the SOD and data groups 1, 2, 13 and 14, the same entries
                // that are placed in the map below.
                val readerConfig = CardReaderConfig()
                readerConfig.isReadSodData = true
                readerConfig.isReadDg1Data = true
                readerConfig.isReadDg2Data = true
                readerConfig.isReadDg13Data = true
                readerConfig.isReadDg14Data = true

                val reader = CardReader(hostActivity)
                val iso = IsoDep.get(tagFromIntent)
                // Each progress value from the reader goes to onProgressChanged.
                val cardData =
                    reader.readCard(iso, cccd, dob, doe, {
                        onProgressChanged(it)
                    }, readerConfig)
                if (cardData != null) {
                    // com and dg15 are always empty strings; the other entries come from cardData.
                    return mapOf(
                        "com" to "",
                        "sod" to cardData.sodData,
                        "dg1" to cardData.dg1Data,
                        "dg2" to cardData.dg2Data,
                        "dg13" to cardData.dg13Data,
                        "dg14" to cardData.dg14Data,
                        "dg15" to ""
                    )
                }
            } catch (e: CardReaderException) {
                e.printStackTrace()
                if(Helpers.debugMode) {
                    hostActivity.runOnUiThread {
                        showReadException(e)
                    }
                }
                // Stopping also shows the chip error on the sheet.
                stopNfcRead()
                return null
            }
        }
        // The base readTask runs a second time only on paths that reach this point: a missing MRZ
        // field or a null card result.
        super.readTask(intent)
        return null
    }

    /**
     * maxProgress keeps the peak, but the text shows the current value, so the displayed number
     * can drop if the reader reports a lower one.
     */
    private fun onProgressChanged(progress: Int) {
        if (progress > maxProgress)
            maxProgress = progress
        hostActivity.runOnUiThread {
            showProgressText(progress)
        }
    }

    private fun showCardInfo(cccd : String?,dob : String?, doe : String?) {
        Toast.makeText(hostActivity,
            "cccd $cccd dob $dob doe $doe",
            Toast.LENGTH_SHORT).show()
    }

    private fun showReadException(e: CardReaderException) {
        Toast.makeText(hostActivity,
        "Error" + e,
            Toast.LENGTH_SHORT).show()
    }

    private fun showProgressText(progress: Int) {
        if (sheet.isAdded) {
            var text = Helpers.resources.getString(R.string.true_nfc_authenticating_with_id)

            // Up to 10 the authenticating message stays. Above 10 the reading message gets the
            // percentage, e.g. 42 gives the reading text followed by " 42%".
            if (progress > 10) {
                text = Helpers.resources.getString(R.string.true_id_nfc_reading) + " " + progress + "%"
            }

            sheet.showScanning(text)
        }
    }

    private fun showTryButton() {
        // viewBinding!! throws if the binding is already null.
        with(viewBinding!!.btnTry) {
            show()
        }
    }

    companion object
}
