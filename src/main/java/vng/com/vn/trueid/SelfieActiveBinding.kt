package vng.com.vn.trueid

import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import vng.com.vn.trueid.views.SelfieDetectionView

/** The views of layout trueid_fragment_selife_active, as SelfieActiveFragment finds them. */
class SelfieActiveBinding(
    val root: ConstraintLayout, val btnBack: AppCompatImageButton, val btnRetakePhoto: AppCompatButton,
    val container: ConstraintLayout, val capturedImageView: ImageView, val cardMaskView: SelfieDetectionView,
    val errorMessage: AppCompatTextView, val errorView: LinearLayout, val icoWatermark: AppCompatImageView,
    val progressBarLayout: LinearLayout, val titleTop: AppCompatTextView
)
