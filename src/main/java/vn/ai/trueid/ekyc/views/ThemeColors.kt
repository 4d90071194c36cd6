/*
 * Resolves theme colors and sizes from AuthenticationID.uiConfigTheme, recomputing each value on
 * every access so config changes show up on the next read. Colors go through getConfigString,
 * which returns a value only when it looks like a #RRGGBB or #AARRGGBB string. Otherwise a default
 * is used, taken from a color resource when Helpers reports an activity and from a hex literal
 * when not. titleColor and secondaryColor fall back to primaryColor instead of their own defaults.
 * Sizes are read as dp integers and converted with Helpers.dpToPx.
 */
package vn.ai.trueid.ekyc.views

import android.graphics.Color
import vn.ai.trueid.ekyc.AuthenticationID
import vn.ai.trueid.ekyc.R
import vn.ai.trueid.ekyc.utils.Helpers

class ThemeColors {
    companion object resolver {
        // Helper to safely get config values
        fun getConfigString(key: String): String? {
            // Only the shape is checked, a leading # and a total length of 7 or 9. So "#1780DE"
            // and "#FF1780DE" pass, while "1780DE" or "#FFF" give null.
            return if (AuthenticationID.uiConfigTheme.has(key) &&
                AuthenticationID.uiConfigTheme.getString(key).let { it.startsWith("#") && (it.length == 7 || it.length == 9) }) {
                AuthenticationID.uiConfigTheme.getString(key)
            } else null
        }
        // Perceived luminance check: true when the color is dark
        fun isDarkColor(color: Int): Boolean {
            // Weights red, green and blue by 0.299, 0.587 and 0.114, which sum to 1. Black gives
            // darkness 1 and white 0; gray 127 gives about 0.502 (dark), while 128 gives about
            // 0.498 (not dark).
            val darkness = 1 - (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255
            return darkness >= 0.5
        }
        // Dynamic getters (not cached)
        val primaryColor: Int get() = Helpers.run {
            val defaultColor = if (hasActivity()) getActivity().getString(R.color.true_primary_color) else "#1780DE"
            // Parse and use config value or fall back to default
            Color.parseColor(getConfigString("primaryColor") ?: defaultColor)
        }
        val backgroundColor: Int get() = Helpers.run {
            val defaultColor = if (hasActivity()) getActivity().getString(R.color.true_background_color) else "#000B42"
            Color.parseColor(getConfigString("backgroundColor") ?: defaultColor)
        }
        /**
         * The config titleColor is used when it is valid; without it, the primary color is
         * returned.
         */
        val titleColor: Int get() {
            if (getConfigString("titleColor") != null) {
                val defaultColor = if (Helpers.hasActivity()) Helpers.getActivity().getString(R.color.true_id_detect_success) else "#00CE7B"
                return Color.parseColor(getConfigString("titleColor") ?: defaultColor)
            }
            return primaryColor
        }
        val stepBarBackgroundColor: Int get() = Helpers.run {
            val defaultColor = if (hasActivity()) getActivity().getString(R.color.true_text_button_color) else "#FFFFFF"
            Color.parseColor(getConfigString("stepBarBackgroundColor") ?: defaultColor)
        }
        val textColor: Int get() = Helpers.run {
            val defaultColor = if (hasActivity()) getActivity().getString(R.color.true_text_color) else "#FFFFFF"
            Color.parseColor(getConfigString("textColor") ?: defaultColor)
        }
        /**
         * Falls back to primaryColor, resolved first, when secondaryColor is absent or not in the
         * accepted shape.
         */
        val secondaryColor: Int get() {
            val primaryColor = ThemeColors.resolver.primaryColor
            return run {
                val secondaryColorStr = getConfigString("secondaryColor")
                if (secondaryColorStr != null) Color.parseColor(secondaryColorStr) else primaryColor
            }
        }
        val closeColor: Int get() = Helpers.run {
            val defaultColor = if (hasActivity()) getActivity().getString(R.color.true_close_color) else "#FFFFFF"
            Color.parseColor(getConfigString("closeColor") ?: defaultColor)
        }

        // Simple dynamic getters
        val borderRadius: Float get() = Helpers.run {
            // borderRadius and defaultSpacing read an integer dp value from config, defaulting to
            // 16 and 18; smallSpacing is always 12 dp.
            dpToPx(if (AuthenticationID.uiConfigTheme.has("borderRadius")) AuthenticationID.uiConfigTheme.getInt("borderRadius") else 16).toFloat()
        }
        val smallSpacing: Int get() = Helpers.run {
            dpToPx(12)
        }
        val defaultSpacing: Int get() = Helpers.run {
            dpToPx(if (AuthenticationID.uiConfigTheme.has("defaultSpacing")) AuthenticationID.uiConfigTheme.getInt("defaultSpacing") else 18)
        }
    }
}
