package unnamed

import android.app.Activity
import android.graphics.Color
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import vn.ai.trueid.ekyc.AuthenticationID
import vn.ai.trueid.ekyc.utils.Helpers
import vn.ai.trueid.ekyc.views.ThemeColors

/**
 * The font named by the config's fontName (a font resource), keeping the text's style; none if
 * there is no such font.
 */
fun TextView.applyTextStyle() {
    val fontName = AuthenticationID.uiConfigTheme.optString("fontName")
    val fontId = if (fontName.isBlank()) 0 else Helpers.getResourceId(fontName, "font")
    if (fontId > 0) setTypeface(ResourcesCompat.getFont(context, fontId), typeface?.style ?: 0)
}

/**
 * Draws the screen under a transparent status bar, with dark icons on a light theme background.
 */
fun setTransparentStatusBar(activity: Activity) {
    val window = activity.window
    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
    val icons = if (ThemeColors.isDarkColor(ThemeColors.backgroundColor)) 0 else View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
    window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or icons
    window.statusBarColor = Color.TRANSPARENT
}
