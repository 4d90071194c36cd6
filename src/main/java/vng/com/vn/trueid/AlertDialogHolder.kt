/*
 * Builds and shows one app-wide alert dialog, kept in a shared static slot so that any caller can
 * later close it through the companion dismiss. show() inflates the alert layout, styles its title
 * and buttons from ThemeColors and the configured font, wires the buttons and puts the window in
 * immersive full-screen mode. The same dialog field is read by dismiss(), so show() must run
 * before a dismiss has anything to close.
 */
package vng.com.vn.trueid

import android.app.Dialog
import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.TextView

internal object AlertDialogHolder {
    /**
     * Holds the dialog that is currently shown; it is null before the first show() and after
     * dismiss().
     */
    @JvmField
    var dialog: Dialog? = null

    /**
     * A single shared instance; AlertDialogUtil keeps no state of its own, and all of its calls
     * act on the holder's dialog field.
     */
    internal val helper: AlertDialogUtil = AlertDialogUtil()

    class AlertDialogUtil {

        // The close button is shown only when onNegativeListener is non-null; with a null positive
        // listener, OK falls back to dismissing.
        fun show(
            context: Context,
            title: String,
            onPositiveListener: View.OnClickListener?,
            onNegativeListener: View.OnClickListener?
        ) {
            // Replaces the shared reference with the new dialog, so a later dismiss() acts only on
            // the most recent dialog.
            dialog = Dialog(context)
            dialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog!!.setContentView(R.layout.trueid_alert_view)
            // Not cancelable, so the Back key and outside taps leave it open and only the wired
            // buttons close it.
            dialog!!.setCancelable(false)
            dialog!!.findViewById<TextView>(R.id.alertTitle).also {
                it.setHtmlText(title)
                it.applyConfiguredFont()
                it.setTextColor(ThemeColors.resolver.getTextColor())
            }
            // By default, OK just dismisses. A non-null onPositiveListener replaces this listener entirely, so
            // that listener must dismiss the dialog itself.
            dialog!!.findViewById<TextView>(R.id.ok).setOnClickListener {
                dismiss(it)
            }
            if( onPositiveListener != null )
                dialog!!.findViewById<TextView>(R.id.ok).setOnClickListener(onPositiveListener)
            if( onNegativeListener != null) {
                dialog!!.findViewById<TextView>(R.id.btnClose)
                    .setOnClickListener(onNegativeListener)
                dialog!!.findViewById<TextView>(R.id.btnClose).showView()
                dialog!!.findViewById<TextView>(R.id.btnClose).also {
                    it.applyConfiguredFont()
                    it.setTextColor(ThemeColors.resolver.getPrimaryColor())
                }
            }
            // The rounded background uses the theme background colour for both fill and stroke,
            // with a zero-width stroke, so only the corner radius shapes the edge.
            val shapeDrawable = GradientDrawable()
            val theme = ThemeColors.resolver
            shapeDrawable.setColor(theme.getBackgroundColor())
            shapeDrawable.cornerRadius = theme.borderRadius
            shapeDrawable.setStroke(0, theme.getBackgroundColor())
            dialog!!.window?.setBackgroundDrawable(shapeDrawable)
            dialog!!.findViewById<TextView>(R.id.ok).also {
                it.applyConfiguredFont()
                it.setTextColor(theme.getPrimaryColor())
            }

            // The window is made unfocusable before show(), gets the immersive flags on its decor
            // view, and only then is allowed focus again, so the flags are in place before the
            // dialog takes focus.
            dialog!!.window?.setFlags(
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
            )
            dialog!!.show()
            dialog!!.window?.decorView?.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or // hide nav bar
                    View.SYSTEM_UI_FLAG_FULLSCREEN or // hide status bar
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            dialog!!.window?.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
        }

        internal companion object {
            /**
             * Closes the dialog only if it is still showing, but always clears the shared
             * reference. A second call, or a call with nothing shown, is harmless.
             */
            fun dismiss(view: View?) {
                if (dialog?.isShowing == true)
                    dialog?.dismiss()
                dialog = null
            }
        }
    }
}
