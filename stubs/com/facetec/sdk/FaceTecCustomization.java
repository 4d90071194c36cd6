/* Stand-in for the FaceTec SDK (com.facetec.sdk, not served by any registry): only the members the TrueID SDK calls. */
package com.facetec.sdk;

/**
 * Holds the look settings as plain fields, and any colour or size left unset stays 0, while
 * FaceTec's class starts from its own default theme.
 */
public final class FaceTecCustomization {
    public static final class Overlay { public int brandingImage; public boolean showBrandingImage = true; public int backgroundColor; }
    public static final class Frame { public int cornerRadius; public int backgroundColor; public int borderColor; }
    public static final class Guidance {
        public int backgroundColors, foregroundColor, buttonBackgroundNormalColor, buttonBackgroundDisabledColor,
                buttonBackgroundHighlightColor, buttonTextNormalColor, buttonTextDisabledColor, buttonTextHighlightColor,
                retryScreenImageBorderColor, retryScreenOvalStrokeColor;
    }
    public static final class IdScan {
        public int selectionScreenBackgroundColors, selectionScreenForegroundColor, reviewScreenBackgroundColors,
                reviewScreenForegroundColor, reviewScreenTextBackgroundColor, captureScreenForegroundColor,
                captureScreenTextBackgroundColor, buttonBackgroundNormalColor, buttonBackgroundDisabledColor,
                buttonBackgroundHighlightColor, buttonTextNormalColor, buttonTextDisabledColor, buttonTextHighlightColor,
                captureScreenBackgroundColor, captureFrameStrokeColor;
    }
    public static final class Oval { public int strokeColor, progressColor1, progressColor2; }
    public static final class Feedback { public int backgroundColors, textColor; }
    public static final class ResultScreen {
        public int backgroundColors, foregroundColor, activityIndicatorColor, resultAnimationBackgroundColor,
                resultAnimationForegroundColor, uploadProgressFillColor;
    }

    public Overlay overlayCustomization = new Overlay();
    public Frame frameCustomization = new Frame();
    public Guidance guidanceCustomization = new Guidance();
    public IdScan idScanCustomization = new IdScan();
    public Oval ovalCustomization = new Oval();
    public Feedback feedbackCustomization = new Feedback();
    public ResultScreen resultScreenCustomization = new ResultScreen();
    public FaceTecCancelButtonCustomization cancelButtonCustomization = new FaceTecCancelButtonCustomization();
    public FaceTecVocalGuidanceCustomization vocalGuidanceCustomization = new FaceTecVocalGuidanceCustomization();
    public FaceTecSecurityWatermarkImage securityWatermarkImage = FaceTecSecurityWatermarkImage.FACETEC;

    public Frame getFrameCustomization() { return frameCustomization; }
    public Guidance getGuidanceCustomization() { return guidanceCustomization; }
}
