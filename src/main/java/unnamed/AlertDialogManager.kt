package unnamed

import android.app.Dialog
import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.view.Window
import android.widget.TextView
import vn.ai.trueid.ekyc.R
import vn.ai.trueid.ekyc.views.ThemeColors
import vng.com.vn.trueid.setHtmlText

/**
 * The one alert of the SDK's screens (authen_alert_view): a message, OK, and a close button shown
 * only when it has a listener.
 */
object AlertDialogManager {
    var dialog: Dialog? = null

    /**
     * onOk replaces OK's default (dismiss); onClose, when given, shows the close button.
     */
    fun show(context: Context, title: String, onOk: View.OnClickListener?, onClose: View.OnClickListener?) {
        dialog = Dialog(context).apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            setContentView(R.layout.authen_alert_view)
            setCancelable(false)
            findViewById<TextView>(R.id.alertTitle).apply {
                setHtmlText(title)
                applyTextStyle()
                setTextColor(ThemeColors.textColor)
            }
            findViewById<TextView>(R.id.ok).apply {
                setOnClickListener(onOk ?: View.OnClickListener { dismiss() })
                setTextColor(ThemeColors.primaryColor)
            }
            if (onClose != null) {
                findViewById<TextView>(R.id.btnClose).apply {
                    setOnClickListener(onClose)
                    visibility = View.VISIBLE
                    setTextColor(ThemeColors.primaryColor)
                }
            }
            window?.setBackgroundDrawable(GradientDrawable().apply {
                setColor(ThemeColors.backgroundColor)
                cornerRadius = ThemeColors.borderRadius
            })
            show()
        }
    }
}
