/*
 * Builds and shows a full-screen, non-cancelable progress dialog with an indeterminate bar tinted
 * by the configured primary color, keeping the latest dialog in progressDialog.
 */
package vng.com.vn.trueid

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ProgressBar
import vng.com.vn.trueid.utils.Helpers

class ProgressDialogHelper {
    companion object {
        var progressDialog: Dialog? = null

        fun show(context: Context) {
            // Each call creates a new Dialog and overwrites progressDialog.
            Dialog(context).also { progressDialog = it }.apply {
                requestWindowFeature(Window.FEATURE_NO_TITLE)
                setContentView(R.layout.trueid_progress_dialog)
                window?.setBackgroundDrawableResource(android.R.color.transparent)
                setCancelable(false)
                val progressBar = findViewById<View>(R.id.trueProgressViewBar) as ProgressBar
                progressBar.isIndeterminate = true

                // Falls back to a fixed hex color when no activity is available.
                val defaultColor = if (Helpers.hasActivity()) {
                    Helpers.getActivity().getString(R.color.true_primary_color)
                } else "#1780DE"
                // The configured color is used only if it starts with # and has 7 or 9 characters,
                // e.g. "#FF0000" passes while "#F00" falls back to defaultColor.
                val colorPrimary = TrueID.configUI.takeIf { it.has("primaryColor") }
                    ?.getString("primaryColor")
                    ?.takeIf { it.startsWith("#") && (it.length == 7 || it.length == 9) }
                progressBar.indeterminateDrawable.setColorFilter(
                    Color.parseColor(colorPrimary ?: defaultColor),
                    PorterDuff.Mode.MULTIPLY
                )
                setCanceledOnTouchOutside(false)
                // The window stays non-focusable through show(), so it does not take focus before
                // the immersive system UI flags below are applied; focus is allowed again only
                // afterwards.
                window?.setFlags(
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                )
                show()
                window?.decorView?.systemUiVisibility = (View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        or View.SYSTEM_UI_FLAG_FULLSCREEN
                        or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION)
                window?.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
            }
        }
    }
}
