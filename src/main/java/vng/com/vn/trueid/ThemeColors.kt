/*
 * Resolves UI colors and sizes from TrueID.configUI, falling back to resource or fixed defaults.
 * getConfigColor is the shared gate for every configured color, and each color getter parses
 * either that value or its default with Color.parseColor. Size getters read whole dp values and
 * convert them with Helpers.dpToPx. The extension properties at the end expose each getter as a
 * property on the companion.
 */
package vng.com.vn.trueid

import android.graphics.Color
import vng.com.vn.trueid.utils.Helpers

class ThemeColors {

    companion object resolver {
        /**
         * Gives the configured string or null: a missing key, or a value such as "red" or "#FFF"
         * (4 characters), gives null so the caller uses its default. Only the leading '#' and a
         * length of 7 or 9 are checked, not the digits.
         */
        fun getConfigColor(key: String): String? {
            var isValid = false;

            if (TrueID.configUI.has(key)) {
                val value = TrueID.configUI.getString(key);
                isValid = value.startsWith("#") && (value.length == 7 || value.length == 9);
            }

            return if (isValid) TrueID.configUI.getString(key) else null;
        }

        fun getDefaultPadding(): Int {
            return Helpers.dpToPx(12);
        }

        fun isDarkColor(color: Int): Boolean {
            // Weighted luma scaled to 0..1 and inverted: white gives 0 and black gives 1. A grey
            // of 128 on every channel gives 1 - 128/255 ≈ 0.498, which counts as light because the
            // cut-off is 0.5.
            val darkness = 1 - (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
            return darkness >= 0.5;
        }

        fun getBackgroundColor(): Int {
            // The same pattern recurs below: the default is the activity's color resource read as
            // a string when an activity exists, otherwise a fixed hex value, and a valid
            // configured color overrides it.
            val defaultColor = if (Helpers.hasActivity()) Helpers.getActivity().getString(R.color.true_background_color) else "#000B42";
            val color = getConfigColor("backgroundColor");
            return Color.parseColor(color ?: defaultColor);
        }

        fun getBorderRadius(): Int {
            val defaultRadius = 16;
            // Read as a whole number of dp and converted to pixels; an absent key uses 16.
            val radius = if (TrueID.configUI.has("borderRadius")) TrueID.configUI.getInt("borderRadius") else defaultRadius;
            return Helpers.dpToPx(radius);
        }

        fun getButtonMarginBottom(): Int {
            // Comes from the dimension resource, not configUI; toInt drops the fractional pixel.
            return Helpers.resources.getDimension(R.dimen.true_button_margin_bottom).toInt();
        }

        fun getCloseColor(): Int {
            val defaultColor = if (Helpers.hasActivity()) Helpers.getActivity().getString(R.color.true_close_color) else "#FFFFFF";
            val color = getConfigColor("closeColor");
            return Color.parseColor(color ?: defaultColor);
        }

        fun getDefaultSpacing(): Int {
            val defaultSpacing = 18;
            val spacing = if (TrueID.configUI.has("defaultSpacing")) TrueID.configUI.getInt("defaultSpacing") else defaultSpacing;
            return Helpers.dpToPx(spacing);
        }

        fun getDetectSuccessColor(): Int {
            val defaultColor = if (Helpers.hasActivity()) Helpers.getActivity().getString(R.color.true_id_detect_success) else "#00CE7B";
            val color = getConfigColor("detectSuccess");
            return Color.parseColor(color ?: defaultColor);
        }

        fun getErrorColor(): Int {
            val defaultColor = if (Helpers.hasActivity()) Helpers.getActivity().getString(R.color.true_error_color) else "#FFFFFF";
            val color = getConfigColor("errorTextColor");
            return Color.parseColor(color ?: defaultColor);
        }

        fun getPrimaryColor(): Int {
            val defaultColor = if (Helpers.hasActivity()) Helpers.getActivity().getString(R.color.true_primary_color) else "#1780DE";
            val color = getConfigColor("primaryColor");
            return Color.parseColor(color ?: defaultColor);
        }

        fun getSecondaryColor(): Int {
            // Falls back to the resolved primary color, so a configured primaryColor also becomes
            // the secondary color when secondaryColor is absent or invalid.
            val defaultColor = getPrimaryColor();
            val color = getConfigColor("secondaryColor");
            return if (color != null) Color.parseColor(color) else defaultColor;
        }

        fun getTextButtonColor(): Int {
            val defaultColor = if (Helpers.hasActivity()) Helpers.getActivity().getString(R.color.true_text_button_color) else "#FFFFFF";
            val color = getConfigColor("textButtonColor");
            return Color.parseColor(color ?: defaultColor);
        }

        fun getTextColor(): Int {
            val defaultColor = if (Helpers.hasActivity()) Helpers.getActivity().getString(R.color.true_text_color) else "#FFFFFF";
            val color = getConfigColor("textColor");
            return Color.parseColor(color ?: defaultColor);
        }

        fun getTitleTextColor(): Int {
            // Needs an activity: the default is always read from the resource, with no fixed hex
            // fallback.
            var textTitleColor = Helpers.getActivity().getString(R.color.true_text_title_color);
            val colorCode = getConfigColor("textColor");

            // The title derives from textColor, not a title key: "#112233" becomes "#99112233",
            // about 60% opaque, while a nine-character value keeps its own alpha.
            if (colorCode != null) {
                // A six-digit color gets a 0x99 alpha prefix
                textTitleColor = if (colorCode.length == 7) colorCode.replace("#", "#99") else colorCode;
            }

            return Color.parseColor(textTitleColor);
        }

        fun getTitleColor(): Int {
            // A valid titleColor is used; any other case returns the primary color.
            if (getConfigColor("titleColor") != null) {
                val color = if (Helpers.hasActivity()) Helpers.getActivity().getString(R.color.true_id_detect_success) else "#00CE7B";
                return Color.parseColor(getConfigColor("titleColor") ?: color);
            }

            return this.getPrimaryColor();
        }
    }
}

// The property form of the resolver's getters, as the screens read them (ThemeColors.textColor).
val ThemeColors.resolver.backgroundColor get() = getBackgroundColor()
/**
 * borderRadius alone is exposed as a Float pixel value; every other property keeps the Int its
 * getter returns.
 */
val ThemeColors.resolver.borderRadius get() = getBorderRadius().toFloat()
val ThemeColors.resolver.buttonMarginBottom get() = getButtonMarginBottom()
val ThemeColors.resolver.closeColor get() = getCloseColor()
val ThemeColors.resolver.defaultPadding get() = getDefaultPadding()
val ThemeColors.resolver.defaultSpacing get() = getDefaultSpacing()
val ThemeColors.resolver.detectSuccessColor get() = getDetectSuccessColor()
val ThemeColors.resolver.errorColor get() = getErrorColor()
val ThemeColors.resolver.primaryColor get() = getPrimaryColor()
val ThemeColors.resolver.secondaryColor get() = getSecondaryColor()
val ThemeColors.resolver.textButtonColor get() = getTextButtonColor()
val ThemeColors.resolver.textColor get() = getTextColor()
val ThemeColors.resolver.titleColor get() = getTitleColor()
