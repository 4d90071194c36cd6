package vng.com.vn.trueid

import android.widget.LinearLayout
import android.widget.ScrollView
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout

/** The views of layout trueid_fragment_nfc, as NfcScanFragment finds them. */
class FragmentNfcBinding(
    val root: ConstraintLayout, val btnBack: AppCompatImageButton, val btnSkip: AppCompatButton,
    val btnStart: AppCompatButton, val btnTry: AppCompatButton, val container: ConstraintLayout,
    val icoWatermark: AppCompatImageView, val lnSkip: LinearLayout, val nfcIcon: AppCompatImageView,
    val progressBarLayout: LinearLayout, val titleTop: AppCompatTextView, val tvNFCScanIntroMessage1: AppCompatTextView,
    val tvNFCScanIntroMessage2: AppCompatTextView, val tvNFCScanIntroMessage3: AppCompatTextView,
    val tvNFCScanIntroTitle1: AppCompatTextView, val tvNFCScanIntroTitle2: AppCompatTextView,
    val tvNFCScanIntroTitle3: AppCompatTextView, val tvNFCScanIntroTitleTop: AppCompatTextView,
    val tvNFCScanProcessingMessage: AppCompatTextView, val viewNFCScanIntro: LinearLayout,
    val viewNFCScanProcessing: LinearLayout, val viewScroll: ScrollView
)
