package vng.com.vn.trueid

import vng.com.vn.trueid.models.CheckingRecord
import vng.com.vn.trueid.models.DetectionType
import vng.com.vn.trueid.models.Person
import vng.com.vn.trueid.models.RawImage
import vng.com.vn.trueid.models.TrueError
import vng.com.vn.trueid.utils.Helpers

/**
 * OCR success continues to liveness. A failure does too when an earlier step gave the person;
 * without one there is nothing to submit, and the scan ends with the OCR error.
 */
internal class OcrResultCallback : TrueIdApi.PersonListener {

    override fun onError(error: TrueError) {
        Helpers.logDebug("ScanActivity OCR FAILED")
        // The failure is recorded with the error's message. idInfo is left unchanged, so
        // submission depends on an earlier value.
        VerificationHolder.ocrRecord = CheckingRecord(
            Helpers.getStringById(R.string.true_ocr_scan),
            error.message,
            DetectionType.ocrScan, false
        )
        if (VerificationHolder.verificationResult.idInfo == null) VerificationHolder.scanListener?.onError(error)
        else VerificationHolder.controller.startLiveness()
    }

    override fun onPerson(person: Person) {
        Helpers.logDebug("ScanActivity OCR SUCCESS")
        // The bitmaps are captured as they are when OCR returns.
        VerificationHolder.verificationResult.rawImage = RawImage(front = TrueIdSessionState.frontBitmap, back = TrueIdSessionState.backBitmap, selfie = TrueIdSessionState.selfieBitmap)
        VerificationHolder.verificationResult.idInfo = person
        VerificationHolder.ocrRecord = CheckingRecord(
            Helpers.getStringById(R.string.true_ocr_scan),
            Helpers.getStringById(R.string.true_success),
            DetectionType.ocrScan, true
        )
        VerificationHolder.controller.startLiveness()

    }
}
