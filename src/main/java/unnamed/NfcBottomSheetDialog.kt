/*
 * Bottom sheet that shows NFC scan progress or an error, with a cancel button. onCreateDialog
 * hides the system bars and sets the window background, onCreateView inflates the layout and fills
 * the lateinit views, and onViewCreated themes the message and the button. showScanning and
 * showError switch between the animated scan icon and the alert icon and set an HTML message on
 * the activity's UI thread. They depend on the views from onCreateView, so calling them before
 * that throws.
 */
package unnamed

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.os.Build
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.view.isVisible
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import pl.droidsonroids.gif.GifImageView
import vn.ai.trueid.ekyc.R
import vn.ai.trueid.ekyc.utils.Helpers
import vn.ai.trueid.ekyc.views.ThemeColors
import vng.com.vn.trueid.setHtmlText

class NfcBottomSheetDialog : BottomSheetDialogFragment() {
    lateinit var message: TextView
    lateinit var btnCancel : AppCompatButton
    lateinit var icScan : GifImageView
    lateinit var icError : AppCompatImageView
    override fun getTheme(): Int {
        // Apply custom style here
        return R.style.NoBackgroundDialogTheme
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)

        // Hide the status bar and navigation bar in sticky immersive mode
        dialog.window?.decorView?.systemUiVisibility =
            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or // optional: hide nav bar
                    View.SYSTEM_UI_FLAG_FULLSCREEN or      // optional: hide status bar
                    View.SYSTEM_UI_FLAG_LOW_PROFILE
        // The layered window background is applied only on API 27 and above; older versions keep
        // the window background from the theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            dialog.window?.let { window ->
                // get screen height
                val displayMetrics = DisplayMetrics()
                window.windowManager.defaultDisplay.getMetrics(displayMetrics)
                val height: Int = displayMetrics.heightPixels

                // create an empty drawable for the first layer
                val colored = GradientDrawable()

                // create a white background
                val white = GradientDrawable().apply {
                    shape = GradientDrawable.RECTANGLE
                    setColor(Color.WHITE)
                }

                // Use both drawables as a LayerDrawable, with the white drawable
                // below.
                val layers = arrayOf(colored, white)
                // Layer 1 is the white one. Insetting its top by the full display height moves it
                // below that area, so white covers only window space past the reported display
                // height. The first layer has no color set.
                val layerDrawable = LayerDrawable(layers)

                // Set the layer inset for the white drawable. This needs to be
                // the value of the screen height
                layerDrawable.setLayerInset(1, 0, height, 0, 0)

                // Finally apply the layer drawable to the window.
                window.setBackgroundDrawable(layerDrawable)
            }
        }
        return dialog
    }
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        val view = inflater.inflate(R.layout.authen_bottom_sheet_nfc, container, false)
        val title = view.findViewById<TextView>(R.id.trueid_bottom_sheet_nfc_title)
        message = view.findViewById(R.id.trueid_bottom_sheet_nfc_message)
        btnCancel = view.findViewById(R.id.trueid_bottom_sheet_nfc_btn_cancel)
        icScan = view.findViewById(R.id.icScan)
        icError = view.findViewById(R.id.icAlert)
        btnCancel.setOnClickListener {
            // Cancel only dismisses the sheet; this class notifies nothing else.
            dismiss()
        }
        view.setBackgroundResource(R.drawable.trueid_bottm_sheet_rounded_bg)
        return view
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        message.applyTextStyle()
        message.setTextColor(ThemeColors.resolver.textColor)
        val btnCancelDrawable = GradientDrawable().apply {
            cornerRadius = ThemeColors.resolver.borderRadius
            // Only a stroke and a corner radius are set, giving a 1 px outline in the secondary
            // color that matches the button text color set next.
            setStroke(1, ThemeColors.resolver.secondaryColor)
        }
        btnCancel.background = btnCancelDrawable
        btnCancel.setTextColor(ThemeColors.resolver.secondaryColor)
    }

    fun showError(str: String) {
        // runOnUiThread runs the block at once on the main thread and posts it otherwise, so this
        // can be called from worker threads.
        Helpers.getActivity().runOnUiThread {
            icError.isVisible=true
            icScan.isVisible=false
            message.setHtmlText(str)
        }
    }
    fun showScanning(str: String) {
        // Mirror of showError: the scan animation is shown and the alert icon is hidden.
        Helpers.getActivity().runOnUiThread {
            icError.isVisible=false
            icScan.isVisible=true
            message.setHtmlText(str)
        }
    }
}
