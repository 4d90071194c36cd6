package vng.com.vn.trueid

import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout

/** The views of layout trueid_fragment_ocr_info, as OcrInfoFragment finds them. */
class OcrInfoBinding(
    val root: ConstraintLayout, val btnBack: AppCompatImageButton, val btnContinue: AppCompatButton,
    val ocrBirthDay: AppCompatTextView, val ocrBirthDaySex: LinearLayout, val ocrBirthDayTitle: AppCompatTextView,
    val ocrDayOfIssue: AppCompatTextView, val ocrDayOfIssueTitle: AppCompatTextView, val ocrFullName: AppCompatEditText,
    val ocrFullNameTitle: AppCompatTextView, val ocrIDAddress: AppCompatEditText, val ocrIDAddressTitle: AppCompatTextView,
    val ocrIDNumber: AppCompatEditText, val ocrIDNumberDate: LinearLayout, val ocrIDNumberTitle: AppCompatTextView,
    val ocrIdType: AppCompatTextView, val ocrIdTypeTitle: AppCompatTextView, val ocrPlaceOfIssue: AppCompatTextView,
    val ocrPlaceOfIssueTitle: AppCompatTextView, val ocrSex: AppCompatTextView, val ocrSexTitle: AppCompatTextView,
    val ocrViewBirthday: LinearLayout, val ocrViewDayOfIssue: LinearLayout, val ocrViewFullName: LinearLayout,
    val ocrViewIDAddress: LinearLayout, val ocrViewIDNumber: LinearLayout, val ocrViewIDType: LinearLayout,
    val ocrViewPlaceOfIssue: LinearLayout, val ocrViewSex: LinearLayout, val progressBarLayout: LinearLayout,
    val titleTop: AppCompatTextView, val viewOCR: LinearLayout
)
