/*
 * Turns a JSON theme into a FaceTecCustomization for the FaceTec SDK. Each colour is resolved in
 * order from a FaceTec-specific key, then a general key, then a literal default, and is parsed
 * with Color.parseColor, which throws IllegalArgumentException on a string it cannot read. The
 * parsed colours are then spread over the SDK's overlay, frame, guidance, ID-scan, oval,
 * feedback-bar and result-screen sub-customizations. Several screens share one value, so a single
 * general key such as backgroundColor or primaryColor can recolour many parts at once. The cancel
 * icon, its top-left placement, disabled vocal guidance and the watermark are fixed.
 */
package vng.com.vn.trueid

import android.graphics.Color
import com.facetec.sdk.FaceTecCancelButtonCustomization
import com.facetec.sdk.FaceTecCustomization
import com.facetec.sdk.FaceTecSecurityWatermarkImage
import com.facetec.sdk.FaceTecVocalGuidanceCustomization
import org.json.JSONObject

object FaceTecCustomizationBuilder {
    /**
     * Read from TrueID.configInfo once, when this object is first accessed, not on each build.
     */
    private var zoomServerBaseUrl: String = TrueID.configInfo.zoomServerBaseURL

    /**
     * Builds a new FaceTecCustomization on every call; nothing is cached between calls.
     */
    fun buildCustomization(jsonConfig: JSONObject): FaceTecCustomization {

        // Example: {"backgroundColor":"#000000"} with no FaceTec-specific keys makes the outer
        // background, frame and border all black, because all three fall back to backgroundColor.
        val backgroundColor = if (jsonConfig.has("outerBackgroundColor")) {
            jsonConfig.getString("outerBackgroundColor")
        } else if (jsonConfig.has("backgroundColor")) {
            jsonConfig.getString("backgroundColor")
        } else {
            "#ffffff"
        }

        val OUTER_BACKGROUND_COLOR = Color.parseColor(backgroundColor)

        val frameColor = if (jsonConfig.has("frameColorFaceTec")) {
            jsonConfig.getString("frameColorFaceTec")
        } else if (jsonConfig.has("backgroundColor")) {
            jsonConfig.getString("backgroundColor")
        } else {
            "#ffffff"
        }

        // FRAME_COLOR also fills the guidance, ID-scan selection, review and capture screens and
        // the result screen, not just the frame.
        val FRAME_COLOR = Color.parseColor(frameColor)

        val borderColor = if (jsonConfig.has("borderColorFaceTec")) {
            jsonConfig.getString("borderColorFaceTec")
        } else if (jsonConfig.has("backgroundColor")) {
            jsonConfig.getString("backgroundColor")
        } else {
            "#ffffff"
        }

        val BORDER_COLOR = Color.parseColor(borderColor)

        // The oval stroke, spinner, button, feedback-bar and pressed colours all fall back to
        // primaryColor and then to #417FB2.
        val ovalColor = if (jsonConfig.has("ovalColorFaceTec")) {
            jsonConfig.getString("ovalColorFaceTec")
        } else if (jsonConfig.has("primaryColor")) {
            jsonConfig.getString("primaryColor")
        } else {
            "#417FB2"
        }

        val OVAL_COLOR = Color.parseColor(ovalColor)

        val dualSpinnerColor =
            if (jsonConfig.has("dualSpinnerColorFaceTec")) jsonConfig.getString("dualSpinnerColorFaceTec")
            else if (jsonConfig.has("primaryColor")) {
                jsonConfig.getString("primaryColor")
            } else "#417FB2"

        val DUAL_SPINNER_COLOR = Color.parseColor(dualSpinnerColor)

        // Text colour falls back to textColor, not primaryColor, before the #417FB2 default.
        val textColor = if (jsonConfig.has("textColorFaceTec")) {
            jsonConfig.getString("textColorFaceTec")
        } else if (jsonConfig.has("textColor")) {
            jsonConfig.getString("textColor")
        } else {
            "#417FB2"
        }

        val TEXT_COLOR = Color.parseColor(textColor)

        val buttonAndFeedbackBarColor =
            if (jsonConfig.has("buttonAndFeedbackBarColorFaceTec")) jsonConfig.getString(
                "buttonAndFeedbackBarColorFaceTec"
            ) else if (jsonConfig.has("primaryColor")) {
                jsonConfig.getString("primaryColor")
            } else "#417FB2"

        val BUTTON_AND_FEEDBACK_BAR_COLOR = Color.parseColor(buttonAndFeedbackBarColor)

        // Falls back to textButtonColor and then to white.
        val buttonAndFeedbackBarTextColor =
            if (jsonConfig.has("buttonAndFeedbackBarTextColorFaceTec")) jsonConfig.getString(
                "buttonAndFeedbackBarTextColorFaceTec"
            ) else if (jsonConfig.has("textButtonColor")) {
                jsonConfig.getString("textButtonColor")
            } else "#ffffff"

        val BUTTON_AND_FEEDBACK_BAR_TEXT_COLOR = Color.parseColor(buttonAndFeedbackBarTextColor)

        // Replacing "#" with "#99" prefixes an alpha byte, so primaryColor "#417FB2" becomes
        // "#99417FB2", read by parseColor as #AARRGGBB. The fallback default gets no such prefix
        // and stays opaque.
        val buttonColorDisabled =
            if (jsonConfig.has("buttonColorDisabledFaceTec")) jsonConfig.getString(
                "buttonColorDisabledFaceTec"
            ) else if (jsonConfig.has("primaryColor")) {
                jsonConfig.getString("primaryColor").replace("#", "#99")
            } else "#417FB2"

        val BUTTON_COLOR_DISABLED = Color.parseColor(buttonColorDisabled)

        // The pressed colour uses primaryColor unchanged, so without buttonColorPressedFaceTec it
        // matches the normal button colour.
        val buttonColorPressed =
            if (jsonConfig.has("buttonColorPressedFaceTec")) jsonConfig.getString(
                "buttonColorPressedFaceTec"
            ) else if (jsonConfig.has("primaryColor")) {
                jsonConfig.getString("primaryColor")
            } else "#417FB2"

        val BUTTON_COLOR_PRESSED = Color.parseColor(buttonColorPressed)

        val cancelIcon = R.drawable.true_ic_close
        val buttonLocation = FaceTecCancelButtonCustomization.ButtonLocation.TOP_LEFT
        val securityImage = FaceTecSecurityWatermarkImage.FACETEC

        // Create the main FaceTecCustomization object into which we will set all of the individual sub-Customization objects.
        val currentCustomization = FaceTecCustomization()

        //
        // Overlay
        //
        currentCustomization.overlayCustomization.brandingImage = 0
        // Frame corner radius is fixed here, not read from the JSON.
        currentCustomization.frameCustomization.cornerRadius = 20
        currentCustomization.frameCustomization.backgroundColor = FRAME_COLOR
        currentCustomization.frameCustomization.borderColor = BORDER_COLOR
        currentCustomization.overlayCustomization.brandingImage = 0
        // Branding is hidden, so the brandingImage values of 0 set around this line are not
        // displayed.
        currentCustomization.overlayCustomization.showBrandingImage = false
        currentCustomization.overlayCustomization.backgroundColor = OUTER_BACKGROUND_COLOR

        //
        // Guidance Screens
        //
        currentCustomization.guidanceCustomization.backgroundColors = FRAME_COLOR
        // Guidance screens take their text from TEXT_COLOR, while their buttons use the button and
        // feedback-bar colours.
        currentCustomization.guidanceCustomization.foregroundColor = TEXT_COLOR
        currentCustomization.guidanceCustomization.buttonBackgroundNormalColor =
            BUTTON_AND_FEEDBACK_BAR_COLOR
        currentCustomization.guidanceCustomization.buttonBackgroundDisabledColor =
            BUTTON_COLOR_DISABLED
        currentCustomization.guidanceCustomization.buttonBackgroundHighlightColor =
            BUTTON_COLOR_PRESSED
        currentCustomization.guidanceCustomization.buttonTextNormalColor =
            BUTTON_AND_FEEDBACK_BAR_TEXT_COLOR
        // Disabled and highlighted button text share the normal text colour; only the button
        // backgrounds differ by state.
        currentCustomization.guidanceCustomization.buttonTextDisabledColor =
            BUTTON_AND_FEEDBACK_BAR_TEXT_COLOR
        currentCustomization.guidanceCustomization.buttonTextHighlightColor =
            BUTTON_AND_FEEDBACK_BAR_TEXT_COLOR
        // BORDER_COLOR also draws the retry-screen image border, the oval stroke and the ID
        // capture frame.
        currentCustomization.guidanceCustomization.retryScreenImageBorderColor = BORDER_COLOR
        currentCustomization.guidanceCustomization.retryScreenOvalStrokeColor = BORDER_COLOR

        //
        // ID Scan
        //
        currentCustomization.idScanCustomization.selectionScreenBackgroundColors = FRAME_COLOR
        currentCustomization.idScanCustomization.selectionScreenForegroundColor = TEXT_COLOR
        currentCustomization.idScanCustomization.reviewScreenBackgroundColors = FRAME_COLOR
        // The review and capture screens reuse the feedback-bar pair:
        // BUTTON_AND_FEEDBACK_BAR_TEXT_COLOR for text on BUTTON_AND_FEEDBACK_BAR_COLOR.
        currentCustomization.idScanCustomization.reviewScreenForegroundColor =
            BUTTON_AND_FEEDBACK_BAR_TEXT_COLOR
        currentCustomization.idScanCustomization.reviewScreenTextBackgroundColor =
            BUTTON_AND_FEEDBACK_BAR_COLOR
        currentCustomization.idScanCustomization.captureScreenForegroundColor =
            BUTTON_AND_FEEDBACK_BAR_TEXT_COLOR
        currentCustomization.idScanCustomization.captureScreenTextBackgroundColor =
            BUTTON_AND_FEEDBACK_BAR_COLOR
        currentCustomization.idScanCustomization.buttonBackgroundNormalColor =
            BUTTON_AND_FEEDBACK_BAR_COLOR
        currentCustomization.idScanCustomization.buttonBackgroundDisabledColor =
            BUTTON_COLOR_DISABLED
        currentCustomization.idScanCustomization.buttonBackgroundHighlightColor =
            BUTTON_COLOR_PRESSED
        currentCustomization.idScanCustomization.buttonTextNormalColor =
            BUTTON_AND_FEEDBACK_BAR_TEXT_COLOR
        currentCustomization.idScanCustomization.buttonTextDisabledColor =
            BUTTON_AND_FEEDBACK_BAR_TEXT_COLOR
        currentCustomization.idScanCustomization.buttonTextHighlightColor =
            BUTTON_AND_FEEDBACK_BAR_TEXT_COLOR
        currentCustomization.idScanCustomization.captureScreenBackgroundColor = FRAME_COLOR
        currentCustomization.idScanCustomization.captureFrameStrokeColor = BORDER_COLOR

        //
        // Oval
        //
        currentCustomization.ovalCustomization.strokeColor = OVAL_COLOR
        // Both progress colours take the same value, so the dual spinner draws in one colour.
        currentCustomization.ovalCustomization.progressColor1 = DUAL_SPINNER_COLOR
        currentCustomization.ovalCustomization.progressColor2 = DUAL_SPINNER_COLOR

        //
        // Feedback Bar
        //
        currentCustomization.feedbackCustomization.backgroundColors =
            BUTTON_AND_FEEDBACK_BAR_COLOR
        // Feedback-bar text shares the button text colour.
        currentCustomization.feedbackCustomization.textColor =
            BUTTON_AND_FEEDBACK_BAR_TEXT_COLOR

        //
        // Result Screen
        //
        currentCustomization.resultScreenCustomization.backgroundColors = FRAME_COLOR
        currentCustomization.resultScreenCustomization.foregroundColor = TEXT_COLOR
        // The activity indicator, result animation background and upload progress fill all use the
        // button colour.
        currentCustomization.resultScreenCustomization.activityIndicatorColor =
            BUTTON_AND_FEEDBACK_BAR_COLOR
        currentCustomization.resultScreenCustomization.resultAnimationBackgroundColor =
            BUTTON_AND_FEEDBACK_BAR_COLOR
        currentCustomization.resultScreenCustomization.resultAnimationForegroundColor =
            BUTTON_AND_FEEDBACK_BAR_TEXT_COLOR
        currentCustomization.resultScreenCustomization.uploadProgressFillColor =
            BUTTON_AND_FEEDBACK_BAR_COLOR

        // The cancel button uses the bundled true_ic_close drawable at the top-left location
        // chosen above.
        currentCustomization.cancelButtonCustomization.customImage = cancelIcon
        currentCustomization.cancelButtonCustomization.setLocation(buttonLocation)
        currentCustomization.vocalGuidanceCustomization.mode =
            FaceTecVocalGuidanceCustomization.VocalGuidanceMode.NO_VOCAL_GUIDANCE
        currentCustomization.securityWatermarkImage = securityImage
        return currentCustomization
    }
}
