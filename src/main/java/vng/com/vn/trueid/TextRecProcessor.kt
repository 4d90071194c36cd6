package vng.com.vn.trueid

import android.app.Activity
import com.google.mlkit.vision.text.Text
import com.google.mlkit.vision.text.TextRecognition
import com.google.mlkit.vision.text.TextRecognizer
import com.google.mlkit.vision.text.latin.TextRecognizerOptions
import org.jmrtd.lds.icao.MRZInfo
import vng.com.vn.trueid.models.DocType

/**
 * Recognizes text in the camera frames with ML Kit and reads the MRZ of [docType] from it (the
 * matching is VisionProcessorBase.onTextSuccess's); each MRZ found goes to the listener.
 */
class TextRecProcessor(context: Activity, options: TextRecognizerOptions, private val listener: MrzListener) :
    VisionProcessorBase<Text>(context) {

    interface MrzListener {
        fun onMrzInfo(mrzInfo: MRZInfo?)
    }

    val textRecognizer: TextRecognizer = TextRecognition.getClient(options)
    var scannedTextBuffer = ""
    var docType = DocType.ID_CARD

    // TD1 (ID card, 3 x 30): line 1 is the document code, issuing state, 9-character number and its
    // check digit; line 2 the birth date, check digit, sex and expiry date.
    val idCardLine1Keyword = "IDVNM"
    val idCardLine1Regex = "I[A-Z<][A-Z<]{3}[A-Z0-9<]{9}[0-9<][A-Z0-9<]{15}"
    val idCardLine2Regex = "[0-9]{6}[0-9<][MF<][0-9]{6}[0-9<][A-Z<]{3}[A-Z0-9<]{11}[0-9<]"

    // TD3 (passport, 2 x 44): line 2 is the number, its check digit, nationality, birth date,
    // check digit, sex and expiry date.
    val passportLine1Regex = "P[A-Z<][A-Z<]{3}[A-Z<]{39}"
    val passportLine2Regex = "[A-Z0-9<]{9}[0-9<][A-Z<]{3}[0-9]{6}[0-9<][MF<][0-9]{6}[0-9<][A-Z0-9<]{14}[0-9<]{2}"

    fun onMrzInfoScanned(mrzInfo: MRZInfo) = listener.onMrzInfo(mrzInfo)

    override fun reset() {
        scannedTextBuffer = ""
        busy = false
    }
}
