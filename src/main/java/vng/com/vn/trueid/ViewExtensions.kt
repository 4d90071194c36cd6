/*
 * View helpers that apply the configured font, set HTML text, recolor a named vector path, make
 * the status bar transparent, set margins and toggle visibility. The font and status-bar look come
 * from TrueID.configUI and ThemeColors.resolver. setTextFromResource passes resource strings
 * through setHtmlText, so markup inside those strings renders.
 */
package vng.com.vn.trueid

import android.app.Activity
import android.content.Context
import android.os.Build
import android.text.Html
import android.text.SpannableString
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import com.devs.vectorchildfinder.VectorChildFinder
import vng.com.vn.trueid.utils.Helpers

fun TextView.applyConfiguredFont() {
    val oldTypeface = typeface
    // A missing or blank fontName leaves the typeface untouched. The name is looked up as a "font"
    // resource first and, when that gives -1, as "fonts". Only a positive id is applied, and the
    // old style, such as bold, is kept.
    val fontNameRes: String = TrueID.configUI.takeIf { it.has("fontName") }
        ?.getString("fontName") ?: ""
    if (fontNameRes.isNotBlank()) {
        val fontId =
            Helpers.getResourceId(fontNameRes, "font").takeIf { it != -1 }
                ?: Helpers.getResourceId(fontNameRes, "fonts")
        if (fontId > 0)
            setTypeface(ResourcesCompat.getFont(context, fontId), oldTypeface.style)
    }
}


fun TextView.setHtmlText(html: String) {
    // Just add a little protective
    text = when {
        // Empty input gets an empty span. API 24 and up use the legacy mode flag, while older
        // versions use the one-argument call.
        html.isEmpty() -> SpannableString("")
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.N -> Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY)
        else -> @Suppress("DEPRECATION") Html.fromHtml(html)
    }
}

fun TextView.setTextFromResource(res: Int) {
    val resString: String = this.resources.getString(res)
    setHtmlText(resString)
}

fun ImageView.setVectorPathColor(context: Context, resId: Int, pathName: String, color: Int) {
    val vector = VectorChildFinder(context, resId, this)
    val path = vector.findPathByName(pathName)
    path.setFillColor(color)
    // invalidate makes the view redraw with the new fill color.
    invalidate()
}

fun Activity.setTransparentStatusBar() {
    if (Build.VERSION.SDK_INT >= 21) {
        val window = window
        // Translucent status is cleared and system-bar backgrounds are drawn, because otherwise
        // the statusBarColor set below has no effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        //clear FLAG_TRANSLUCENT_STATUS flag:
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        //add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
        if (Build.VERSION.SDK_INT >= 23) {
            val decorView = window.decorView
            // Status bar flags depend on whether the theme background is dark.
            val flags =
                if (ThemeColors.resolver.isDarkColor(ThemeColors.resolver.backgroundColor)) 0x0f02 else 0x2f02
            decorView.setSystemUiVisibility(flags)
        } else {
            // Below API 23 only layout-fullscreen is set, with no theme check.
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        }
        window.statusBarColor = 0 //Color.TRANSPARENT
        //finally change the color
    }
}

fun View.setMarginsIfLaidOut(left: Int, top: Int, right: Int, bottom: Int) {
    // Does nothing when the params are not margin params. The params are changed in place, so
    // requestLayout is needed to apply them.
    if (layoutParams is ViewGroup.MarginLayoutParams) {
        val params = layoutParams as ViewGroup.MarginLayoutParams
        params.setMargins(left, top, right, bottom)
        requestLayout()
    }
}

fun View.setTopMargin(topMargin: Int) {
    // Precondition: layoutParams must be MarginLayoutParams, or the cast throws. Left, right and
    // bottom are reset to 0, and reassigning layoutParams triggers the relayout.
    val params = layoutParams as ViewGroup.MarginLayoutParams
    params.setMargins(0, topMargin, 0, 0)
    layoutParams = params
}

fun View.setMargins(left: Int, top: Int, right: Int, bottom: Int) {
    val p = layoutParams as ViewGroup.MarginLayoutParams
    p.setMargins(left, top, right, bottom)
    layoutParams = p
}

fun View.makeVisible() {
    visibility = View.VISIBLE
}

fun View.makeInvisible() {
    // INVISIBLE keeps the view's space in the layout, while the GONE used by hideView removes it.
    visibility = View.INVISIBLE
}

fun View.hideView() {
    visibility = View.GONE
}

fun View.showView() {
    makeVisible()
}

/**
 * show and visible alias makeVisible, and hide aliases hideView. margin aliases setMargins and
 * shares its cast precondition.
 */
fun View.show() = showView()

fun View.visible() = makeVisible()

fun View.hide() = hideView()

fun View.margin(left: Int, top: Int, right: Int, bottom: Int) = setMargins(left, top, right, bottom)

