/*
 * Reads an identity chip over NFC and submits its data for verification. readNfcTag uses the MRZ
 * stored in TrueIdSessionState as the chip key. It reads the SOD and data groups 1, 2, 13 and 14
 * through CardReader and returns them as a map. initData wraps that map with the transaction id,
 * ID number and device id, and submitDataToServer picks one of two endpoints depending on whether
 * an NFC listener is registered. A single bottom sheet shows progress and errors, and readNfcTag
 * returns null unless that sheet has been added, so showBottomSheet has to run before a tag is
 * read.
 */
package vng.com.vn.trueid

import android.content.Intent
import android.nfc.NfcAdapter
import android.nfc.Tag
import android.nfc.tech.IsoDep
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import io.readcard.CardReader
import io.readcard.model.CardReaderConfig
import org.json.JSONObject
import vng.com.vn.trueid.models.TrueError
import vng.com.vn.trueid.utils.Helpers

class NfcReadFragment : NfcScanFragment() {
    /**
     * Highest progress value reported so far; reportProgress only ever raises it, while the text
     * on the sheet follows each reported value, including lower ones.
     */
    var progress: Int = 0
    /**
     * One sheet is reused for every scan, and its isAdded and isVisible state gates reading,
     * progress text, error text and auto-dismiss.
     */
    val bottomSheet = NfcBottomSheet()

    override fun readNfcTag(intent: Intent): Map<String, Any>? {
        super.readNfcTag(intent)
        val tag = intent.extras!!.getParcelable<Tag>(NfcAdapter.EXTRA_TAG)
        var data: Map<String, Any>?
        if (!bottomSheet.isAdded) {
            return null
        }
        var mrz   = TrueIdSessionState.mrzInfo

        if    (mrz == null) return null

        val   idNum =   mrz.documentNumber
        val   dob   =   mrz.dateOfBirth
        var   doe   =   mrz.dateOfExpiry

        // The MRZ values are the chip access key, so only their presence is logged
        Helpers.logDebug("idNum ${!idNum.isNullOrEmpty()} dob ${!dob.isNullOrEmpty()} doe ${!doe.isNullOrEmpty()}")
        
        // Begin read chip
        if (idNum.isNullOrEmpty() || doe.isNullOrEmpty() || dob.isNullOrEmpty()) {
            return null
        }
        try {
            // Only the SOD and groups 1, 2, 13 and 14 are requested, which is why the map below
            // sends com and dg15 as empty strings.
            val cardReaderConfig = CardReaderConfig()
            cardReaderConfig.readSodData = true
            cardReaderConfig.readDg1Data = true
            cardReaderConfig.readDg2Data = true
            cardReaderConfig.readDg13Data = true
            cardReaderConfig.readDg14Data = true
            val cardReader = CardReader(hostActivity)
            // Progress from the reader goes through onProgressChanged to reportProgress, which
            // posts the sheet text update to the UI thread.
            val result = cardReader.readCard(
                IsoDep.get(tag),
                idNum,
                dob,
                doe,
                { integer -> onProgressChanged(this, integer) },
                cardReaderConfig
            )
            if (result != null) {
                data = mapOf(
                    "com" to "",
                    "sod" to result.sodData,
                    "dg1" to result.dg1Data,
                    "dg2" to result.dg2Data,
                    "dg13" to result.dg13Data,
                    "dg14" to result.dg14Data,
                    "dg15" to ""
                )
            } else {
                data = null
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // Any exception during the read ends the scan, shows the chip error on the sheet, and
            // makes the method return null.
            stopRead()
            data = null
        }
        return data
    }

    override fun stopRead() {
        super.stopRead()
        hostActivity.runOnUiThread {
            // stopRead is also reached from the error path of readNfcTag, so the sheet update is
            // posted to the UI thread.
            showScanChipError(this)
        }
    }

    override fun onScanDone() {
        stopRead()
    }

    override fun dismissBottomSheet() {
        Helpers.logDebug("dismissBottomSheet")
        // The sheet is dismissed only while it is added and visible, so calls made after it has
        // closed are ignored.
        if (shouldAutoClose()) {
            bottomSheet.dismiss()
        }
    }

    override fun submitDataToServer(mapData: Map<String, Any>) {
        super.submitDataToServer(mapData)
        // With a registered NFC listener the data goes to the nfcqrverify endpoint and the result
        // is returned to that listener. Otherwise it goes to nfcrar and the flow continues to the
        // next step (see handleVerifyResponse).
        if (TrueID.isInitNFCListener()) {
            TrueIdApi.actions.sendRequest(
                TrueID.configInfo.configEndPoint.nfcqrverify,
                mapData,
                JsonResponseListener(object : TrueIdApi.JsonListener {
                    override fun onJson(json: JSONObject) {
                        dismissDialogOnUiThread()
                        handleVerifyResponse(this@NfcReadFragment, json)
                    }

                    override fun onError(error: TrueError) {
                        dismissDialogOnUiThread()
                        dismissBottomSheet()

                        // The error is kept in session state before recordRetry runs.
                        TrueIdSessionState.lastError = error
                        recordRetry()
                    }

                })
            )
        } else {
            TrueIdApi.actions
                .sendRequest(
                    TrueID.configInfo.configEndPoint.nfcrar, mapData,
                    ResultForwarder(object : TrueIdApi.JsonListener {
                        override fun onJson(json: JSONObject) {
                            handleVerifyResponse(this@NfcReadFragment,json)
                            stopNfcReader()
                            dismissDialogOnUiThread()
                        }

                        override fun onError(error: TrueError) {
                            onSubmitFailed(error)
                        }
                    })
                )
        }
    }

    override fun initData(mapData: Map<String, Any>): Map<String, Any> {
        super.initData(mapData)
        Helpers.logDebug("initDataNFC initDataNFC initDataNFC")
        val map = HashMap<String, Any>()
        var txid = TrueIdSessionState.transactionId
        if (!txid.isNullOrEmpty()) {
            // Only a transaction id longer than 20 characters is sent as QR content. A
            // 20-character id is left out, while a 21-character one is included.
            if (txid.length > 20) {
                map["qrcode_info"] = mapOf("raw_content" to txid.toString())
            }
        }
        // A missing person record still sends the id_number key, with an empty value.
        val stateIdNumber = TrueIdSessionState.person?.idNumber ?: ""
        map["id_number"] = stateIdNumber
        map["nfc_data"] = mapData
        map["device_id"] = Helpers.deviceId
        return map
    }

    // helper
    override fun shouldAutoClose(): Boolean {
        return bottomSheet.isAdded && bottomSheet.isVisible
    }

    override fun showBottomSheet() {
        super.showBottomSheet()
        // This guard stops a second call from showing the sheet again or adding a second lifecycle
        // observer.
        if (bottomSheet.isAdded) {
            return
        }
        // The user cannot close the sheet with back or an outside tap, so it closes only through
        // dismissBottomSheet.
        bottomSheet.isCancelable = false
        bottomSheet.show(this.parentFragmentManager, "ModalBottomSheet")
        bottomSheet.lifecycle.addObserver(LifecycleEventObserver { owner, event ->
            onLifecycleEvent(this, owner, event)
        })
    }

    fun reportProgress(value: Int) {
        if (value > progress) {
            progress = value
        }
        hostActivity.runOnUiThread {
            updateProgressText(this, value)
        }
    }

    companion object {

        fun handleVerifyResponse(instance: NfcReadFragment, json: JSONObject) {
            // getJSONObject throws JSONException when the response has no data object, so nothing
            // below runs in that case.
            val dataJson = json.getJSONObject("data")
            // lastError is set to TrueError(1) before parsing, whatever the parse result turns out
            // to be.
            TrueIdSessionState.lastError = TrueError(1)
            if (Helpers.parseAndSaveNfcInfo(dataJson)){
                Helpers.logDebug("Parse NFC INFO success")
                Helpers.logDebug("NFC INFO " + TrueIdSessionState.nfcInfo?.toMap().toString())
            }
            instance.dismissBottomSheet()
            // In the listener flow the NFC result goes to the caller and the host activity
            // finishes. Otherwise the view model moves to the next step.
            if (TrueID.isInitNFCListener()) {
                TrueID.nfcListener?.completion(TrueIdSessionState.getNfcResult())
                instance.hostActivity.finish()
            }
            else {
                instance.viewModel.nextStep()
            }
        }

        fun onLifecycleEvent(
            instance: NfcReadFragment,
            lifecycleOwner: LifecycleOwner,
            event: Lifecycle.Event
        ) {
            // When the sheet is destroyed, the stored NFC info is cleared and the try button is
            // hidden on the UI thread.
            if (event == Lifecycle.Event.ON_DESTROY) {
                TrueIdSessionState.nfcInfo = null
                instance.hostActivity.runOnUiThread(Runnable {
                    hideTryButton(instance)
                })
            }
        }

        fun hideTryButton(instance: NfcReadFragment) {
            instance.viewBinding!!.btnTry.hide()
        }

        fun updateProgressText(instance: NfcReadFragment, value: Int) {
            if (instance.shouldAutoClose()) {
                val progressText = Helpers.resources.getString(R.string.true_nfc_authenticating_with_id)
                // Values above 10 show the reading text with a percentage, so 45 gives the reading
                // string followed by " 45%". A value of 10 or less keeps the authenticating text.
                val fullProgressText = if (value > 10) Helpers.resources.getString(R.string.true_id_nfc_reading) + " $value%" else progressText
                instance.bottomSheet.showScanning(fullProgressText)
            }
        }

        fun onProgressChanged(instance: NfcReadFragment, value: Int) {
            instance.reportProgress(value)
        }

        fun showScanChipError(instance: NfcReadFragment) {
            if (instance.shouldAutoClose()) {
                instance.bottomSheet.showError(Helpers.resources.getString(R.string.true_id_error_scan_chip))
            }
        }
    }
}
