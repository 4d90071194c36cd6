package vng.com.vn.trueid

import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import vng.com.vn.trueid.utils.facedetector.CameraSourcePreview
import vng.com.vn.trueid.utils.facedetector.GraphicOverlay
import vng.com.vn.trueid.views.SelfiePassiveMaskView

/** The views of layout trueid_camera_ui_passive, as SelfiePassiveFragment finds them. */
class FaceScanBinding(
    val root: ConstraintLayout, val btnBack: AppCompatImageButton, val btnRetakePhoto: AppCompatButton,
    val btnTakePhoto: AppCompatButton, val btnUseThisPhoto: AppCompatButton, val container: ConstraintLayout,
    val capturedImageView: ImageView, val ck1: AppCompatImageView, val ck2: AppCompatImageView,
    val errorMessage: AppCompatTextView, val errorView: LinearLayout, val faceResultLabel: TextView,
    val graphicOverlay: GraphicOverlay, val maskView: SelfiePassiveMaskView, val previewView: CameraSourcePreview,
    val progressBarLayout: LinearLayout, val pulseCountDown: TextView, val titleTop: AppCompatTextView,
    val viewAction: LinearLayout, val viewCheck: LinearLayout
)
