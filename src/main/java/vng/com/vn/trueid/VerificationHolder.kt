/*
 * Holds one verification run's records and result in a singleton and drives it through OCR,
 * liveness and submission. startOcr stores the listener, then does one of three things: fills
 * idInfo directly, requests OCR (whose callback calls startLiveness), or records that OCR had no
 * data. startLiveness adds a liveness record and calls submitEkyc. submitEkyc builds a request
 * body from idInfo, overlays NFC data from TrueIdSessionState.person when present, and sends it.
 * KycResultCallback copies the server's JSON into verificationResult, then reports to scanListener
 * and the given callback and closes the progress dialog.
 */
package vng.com.vn.trueid

import com.google.gson.Gson
import org.json.JSONObject
import vng.com.vn.trueid.models.CheckingRecord
import vng.com.vn.trueid.models.Decision
import vng.com.vn.trueid.models.DetectionType
import vng.com.vn.trueid.models.FaceMatching
import vng.com.vn.trueid.models.Person
import vng.com.vn.trueid.models.RawImage
import vng.com.vn.trueid.models.TrueError
import vng.com.vn.trueid.models.VerificationResult
import vng.com.vn.trueid.utils.Helpers

/**
 * Holds the state of one verification run in a process-wide singleton. verificationResult is built
 * when this object is first used and again at each session start, and the flow below only
 * overwrites its fields.
 */
object VerificationHolder {
    /**
     * The single flow instance; OcrResultCallback reaches startLiveness through it.
     */
    val controller = VerificationFlow()
    internal var verificationResult = TrueIdSessionState.buildVerificationResult()

    // OCR
    internal var ocrRecord: CheckingRecord? = null

    // Liveness
    internal var livenessRecord: CheckingRecord? = null

    // ID Verification
    internal var idVerificationRecord: CheckingRecord? = null


    /**
     * Set by startOcr and read by both result callbacks; while it is null, errors and completions
     * are not reported to anyone.
     */
    internal var scanListener : ScanListener? = null


    class VerificationFlow {
        /**
         * There are three paths. A supplied person skips the OCR request and goes straight to
         * liveness. A session id triggers an asynchronous OCR request, and OcrResultCallback then
         * continues to liveness. With neither, OCR is recorded as having no data and the result is
         * submitted with no liveness record, or, with no idInfo to submit, the listener gets an
         * OCR error.
         */
        fun startOcr(scanListener: ScanListener, person: Person?) {
            // Stored before any branch so the asynchronous OCR and submission callbacks report to
            // this listener.
            VerificationHolder.scanListener = scanListener
            if (person != null) {
                // Images are taken from the session state now, and submitEkyc takes them again
                // just before sending.
                verificationResult.rawImage = RawImage(front = TrueIdSessionState.frontBitmap, back = TrueIdSessionState.backBitmap, selfie = TrueIdSessionState.selfieBitmap)
                verificationResult.idInfo = person
                ocrRecord = CheckingRecord(
                    Helpers.getStringById(R.string.true_ocr_scan),
                    Helpers.getStringById(R.string.true_success) , DetectionType.ocrScan, true
                )
                startLiveness()
            }else{
                if (TrueIdSessionState.sessionId != null) {
                    // Returns at once; OcrResultCallback later records the outcome and moves on to
                    // liveness or the error.
                    TrueIdApi.actions.requestOcr(OcrResultCallback())
                } else {
                    ocrRecord = CheckingRecord(
                        Helpers.getStringById(R.string.true_ocr_scan),
                        Helpers.getStringById(R.string.true_no_data) , DetectionType.ocrScan, false
                    )
                    // idInfo is not set on this path, so submitEkyc sends a request only if idInfo
                    // was filled earlier; otherwise there is nothing to submit.
                    if (verificationResult.idInfo == null) scanListener.onError(TrueError(-4, "Scan FrontOCR failed!"))
                    else submitEkyc(ignoringCallback)
                }
            }

        }
        /**
         * No check runs here: the status comes from TrueIdSessionState.faceMatched as it stands,
         * and submission follows at once.
         */
        fun startLiveness(){
            val nmLiveness = Helpers.getStringById(R.string.true_liveness_detection)
            val nmSucccess = Helpers.getStringById(R.string.true_success)
            // The message is the success text even when faceMatched is false; only the status
            // field carries the outcome.
            livenessRecord = CheckingRecord(nmLiveness,nmSucccess,DetectionType.livenessDetection,TrueIdSessionState.faceMatched )
            submitEkyc(ignoringCallback)
        }
        /**
         * Discards the submission result. The flow itself starts submission with it, so only
         * scanListener learns the outcome.
         */
        var ignoringCallback = object : Function1<VerificationResult,Unit?> {
            override fun invoke(result: VerificationResult): Unit?{
                return null
            }
        }
        /**
         * Without idInfo the method returns having only updated the records and images, and
         * neither the callback nor the listener is called.
         */
        fun submitEkyc(callback: (VerificationResult) -> Any?){
            // Stays false when no liveness record exists, as on startOcr's no-data path.
            var livenessStatus = false

            val recordList = ArrayList<CheckingRecord?>()
            val statusOCR = ocrRecord
            if (statusOCR != null) {
              recordList.add(statusOCR)
            }
            val statusLiveness = livenessRecord
            if (statusLiveness != null) {
                recordList.add(statusLiveness)
                livenessStatus = statusLiveness.status

            }
            // A fixed passing record is built again on every call and stored in
            // idVerificationRecord.
            val statusIDVerification = CheckingRecord(
                "idVerification",
                "",DetectionType.idVerification,true)

            idVerificationRecord = statusIDVerification
           recordList.add(statusIDVerification)
            verificationResult.rawImage = RawImage(front = TrueIdSessionState.frontBitmap, back = TrueIdSessionState.backBitmap, selfie = TrueIdSessionState.selfieBitmap)
            // send request to server
            verificationResult.idInfo?.let { it ->
                val livenessMode = TrueIdSessionState.livenessMode.ordinal
                // Wraps the caller's callback so the response handler can invoke it once the
                // server answers.
                val callbackKt = KycResultCallback(callback)
                // An empty string when no reference id is set, so zoom_session_id is always in the
                // body.
                val referenceId = TrueIdSessionState.referenceId ?: ""

                // Each plus below returns a new map, and a repeated key takes the right-hand
                // value. For example, a later "id_number" entry replaces the OCR one.
                var body = mapOf<String, Any>(
                    "id_number" to it.idNumber,
                    "full_name" to it.fullname,
                    "liveness_status" to livenessStatus,
                    "zoom_session_id" to referenceId,
                    "liveness_strategy" to livenessMode.toString(),
                    "pull_ekyc_result" to 1,
                    "dob" to it.dob,
                )
                if (TrueIdSessionState.transactionId.isNullOrEmpty().not()) {
                    body = body.plus(mapOf("eid_qr_text" to TrueIdSessionState.transactionId.toString()))
                }
                Helpers.logDebug("it 1: $body")
                Helpers.logDebug("person 1: $it")
                // for case have nfc
                val nfcInfo = TrueIdSessionState.person
                // When NFC data exists, its id number, dob, issue date, address and name replace
                // the OCR values under the same keys.
                if (nfcInfo != null) {
                    val nfcIdNumber = nfcInfo.idNumber
                    val nfcDob = nfcInfo.dob
                    val nfcGivenDate = nfcInfo.doi
                    val nfcAddress = nfcInfo.address
                    val nfcFullName = nfcInfo.fullname
                        body = body.plus(mapOf("id_number" to nfcIdNumber))
                        body = body.plus(mapOf("dob" to normalizeDate(nfcDob)))
                        body = body.plus(mapOf("given_date" to normalizeDate(nfcGivenDate)))
                        body = body.plus(mapOf("address" to nfcAddress))
                        body = body.plus(mapOf("full_name" to nfcFullName))

                    // The gender key is added only when the OCR gender, upper-cased, is not
                    // UNKNOWN. Its value comes from the NFC gender compared ignoring case: male
                    // gives 1, female gives 2, anything else gives 0.
                    val gender = it.gender.uppercase()
                    if (gender != "UNKNOWN") {
                        val nfcGender = if (nfcInfo.gender.lowercase() == "male") 1 else if (nfcInfo.gender.lowercase() == "female") 2 else 0
                        body = body.plus(mapOf("gender" to nfcGender))
                    }

                        Helpers.logDebug("person 2: $nfcInfo")
                }
                Helpers.logDebug("body 2: $body")

                if (TrueIdSessionState.transactionId.isNullOrEmpty().not()) {
                    body = body.plus(mapOf("eid_qr_text" to TrueIdSessionState.transactionId.toString()))
                }
                // Posted to the configured completion endpoint, with ApiCallbackAdapter wrapping
                // the response handler.
                TrueIdApi.actions.sendRequest(
                    TrueID.configInfo.configEndPoint.complete,
                    body,
                    ApiCallbackAdapter(callbackKt)
                )
            }
        }



        /**
         * Turns the submission response into verificationResult fields, then notifies scanListener
         * and the wrapped callback and closes the progress dialog.
         */
        internal class KycResultCallback(val callbackKt: (VerificationResult) -> Any?) : TrueIdApi.JsonListener {
            override fun onError(error: TrueError) {
                // A failed request leaves an empty ekycResult. The callback runs before the
                // listener's onError.
                verificationResult.ekycResult = HashMap()
                callbackKt.invoke(verificationResult)
                scanListener?.onError(error)
                // Closes the dialog only if it is still showing, then drops the reference so a
                // later run starts without one.
                val dialog = ProgressDialogHelper.progressDialog
                if(dialog!= null && dialog.isShowing){
                    dialog.dismiss()
                }
                ProgressDialogHelper.progressDialog = null
            }

            override fun onJson(result: JSONObject) {
                val gson = Gson()
                try {
                    // getInt throws when "result" is missing, which lands in the catch. Only code
                    // 1 clears the error state; another code brings its own message.
                    verificationResult.code = result.getInt("result")
                    if (verificationResult.code == 1) {
                        verificationResult.errorMesssage = ""
                        TrueIdSessionState.lastError = TrueError.success
                    } else verificationResult.errorMesssage = TrueError(verificationResult.code).message
                    // result is a non-null JSONObject here, so this compares it against the JSON
                    // null sentinel; the whole response is stored as a map.
                    verificationResult.ekycResult = if (result != JSONObject.NULL)
                        JsonUtils.converter.toMap(result) else HashMap()
                    // A missing kyc_result or front throws here. The code and error message
                    // already set are kept, but the catch empties ekycResult.
                    var kycResult = result.getJSONObject("kyc_result")
                    var retFront = kycResult.getJSONObject("front")
                    // NFC status and info are copied into the result only when parsing front
                    // returns true.
                    val resultNFC = Helpers.parseAndSaveNfcInfo(retFront)
                    if (resultNFC){
                        Helpers.logDebug("Parse NFC INFO success")
                        val nfcInfo = TrueIdSessionState.nfcInfo
                        Helpers.logDebug("NFC INFO ${nfcInfo?.toMap()}")
                        verificationResult.nfcStatus = TrueIdSessionState.nfcStatus
                        verificationResult.nfcInfo = TrueIdSessionState.nfcInfo

                    }
                } catch (ex: Exception) {
                    ex.printStackTrace()
                    verificationResult.ekycResult = HashMap()
                } finally {
                    // These steps run whether or not parsing above failed, so a response missing
                    // kyc_result still reaches the listener.
                    verificationResult.clientID = TrueID.configInfo.appId
                    verificationResult.requestId = TrueIdApi.actions.requestId
                    try {
                        // Gson mapping is tried first. If it fails, a Decision is built by hand
                        // from its code and decision fields when present; otherwise the previous
                        // value stays.
                        verificationResult.decision = gson.fromJson(
                            result.getJSONObject("kyc_result").getJSONObject("decision").toString(),
                            Decision::class.java
                        )
                    }catch (ex: Exception){
                        // An answer without kyc_result (a refusal) has no decision either.
                        if(result.optJSONObject("kyc_result")?.has("decision") == true){
                            val jsonObject = result.getJSONObject("kyc_result").getJSONObject("decision")
                            val code = jsonObject.getInt("code")
                            val decision = jsonObject.getString("decision")
                            verificationResult.decision = Decision(code,decision)
                        }
                    }

                    // compare is parsed only when present and not JSON null; a parse failure
                    // leaves faceMatching unchanged.
                    if(result.optJSONObject("kyc_result")?.has("compare") == true &&
                        result.getJSONObject("kyc_result").isNull("compare").not()) {
                        try{
                            verificationResult.faceMatching = gson.fromJson(
                                result.getJSONObject("kyc_result").getJSONObject("compare").toString(),
                                FaceMatching::class.java
                            )
                        }catch (ex:Exception){
                            ex.printStackTrace()
                        }
                    }

                    try {
                        // A missing level anywhere in kyc_result.complete.liveness_status, or a
                        // non-boolean value, lands in the catch and gives false.
                        val isLivenessCheck = result.getJSONObject("kyc_result").getJSONObject("complete").getBoolean("liveness_status")
                        verificationResult.livenessCheck = isLivenessCheck
                    }catch (ex: Exception){
                        ex.printStackTrace()
                        verificationResult.livenessCheck = false
                    }


                    // The NFC person, when present, replaces idInfo in the reported result.
                    val nfcInfo = TrueIdSessionState.person
                    if (nfcInfo != null) {
                        verificationResult.idInfo = nfcInfo
                    }
                    // The listener is told first, then the caller's callback receives the same
                    // result object.
                    scanListener?.onCompletion(verificationResult)
                    callbackKt.invoke(verificationResult)

                    val dialog = ProgressDialogHelper.progressDialog
                    if(dialog!= null && dialog.isShowing){
                        dialog.dismiss()
                    }
                    ProgressDialogHelper.progressDialog = null
                }
            }

        }
    }
}
