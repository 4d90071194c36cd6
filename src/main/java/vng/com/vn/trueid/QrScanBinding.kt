package vng.com.vn.trueid

import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import vng.com.vn.trueid.views.CardMaskView

/** The views of layout trueid_camera_ui_qr_container, as QrScanFragment finds them. */
class QrScanBinding(
    val root: ConstraintLayout, val btnBack: AppCompatImageButton, val btnSkip: AppCompatButton,
    val clCamera: ConstraintLayout, val capturedImageView: ImageView, val cardMaskView: CardMaskView,
    val icoWatermark: AppCompatImageView, val logoQR: AppCompatImageView, val messageTop: AppCompatTextView,
    val progressBarLayout: LinearLayout, val titleTop: AppCompatTextView
)
