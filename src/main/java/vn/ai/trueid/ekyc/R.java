package vn.ai.trueid.ekyc;

import androidx.annotation.ColorRes;
import androidx.annotation.DimenRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.StringRes;
import androidx.annotation.StyleRes;

/** @noinspection ALL*/
public final class R {
    private R() { }

    public static final class attr {
        public static final int centerX = 2130772143;
        public static final int centerY = 2130772144;
        public static final int checked = 2130772150;
        public static final int corner = 2130772298;
        public static final int cornerColor = 2130772299;
        public static final int dashColor = 2130772329;
        public static final int description = 2130772342;
        public static final int detectingColor = 2130772343;
        public static final int foundColor = 2130772495;
        public static final int frameHeight = 2130772496;
        public static final int frameRadius = 2130772498;
        public static final int frameWidth = 2130772499;
        public static final int icon = 2130772527;
        public static final int maskColor = 2130772715;
        public static final int maskType = 2130772716;
        public static final int radius = 2130772912;
        public static final int rectFrame = 2130772917;
        public static final int status = 2130773020;
        public static final int strokeWidth = 2130773025;
        public static final int title = 2130773158;
        public static final int transOff = 2130773198;
        public static final int value = 2130773236;

        private attr() { }
    }

    public static final class bool {
        public static final int isTablet = 2131034114;

        private bool() { }
    }

    public static final class color {
        @ColorRes
        public static final int black80 = 2131099694;

        @ColorRes
        public static final int colorPrimary = 2131099731;

        @ColorRes
        public static final int colorWhite = 2131099735;

        @ColorRes
        public static final int maskColor = 2131100296;

        @ColorRes
        public static final int true_background_color = 2131100590;

        @ColorRes
        public static final int true_border_input_color = 2131100591;

        @ColorRes
        public static final int true_button_text = 2131100592;

        @ColorRes
        public static final int true_close_color = 2131100593;

        @ColorRes
        public static final int true_error_color = 2131100595;

        @ColorRes
        public static final int true_id_detect_fail = 2131100596;

        @ColorRes
        public static final int true_id_detect_success = 2131100597;

        @ColorRes
        public static final int true_primary = 2131100598;

        @ColorRes
        public static final int true_primary_color = 2131100599;

        @ColorRes
        public static final int true_progress_color = 2131100600;

        @ColorRes
        public static final int true_step_bar_background_color = 2131100601;

        @ColorRes
        public static final int true_step_bar_color = 2131100602;

        @ColorRes
        public static final int true_text_button_color = 2131100603;

        @ColorRes
        public static final int true_text_color = 2131100604;

        @ColorRes
        public static final int true_text_title_color = 2131100605;

        private color() { }
    }

    public static final class dimen {
        @DimenRes
        public static final int true_button_margin_bottom = 2131165986;

        @DimenRes
        public static final int true_button_size = 2131165987;

        @DimenRes
        public static final int true_height_progress_bar = 2131165988;

        @DimenRes
        public static final int true_message = 2131165989;

        @DimenRes
        public static final int true_top = 2131165992;

        @DimenRes
        public static final int true_top_big = 2131165993;

        private dimen() { }
    }

    public static final class drawable {
        @DrawableRes
        public static final int nfc_animatiton = 2131231106;

        @DrawableRes
        public static final int nfc_intro = 2131231107;

        @DrawableRes
        public static final int nfc_none = 2131231108;

        @DrawableRes
        public static final int nfc_selected = 2131231109;

        @DrawableRes
        public static final int nfc_selector = 2131231110;

        @DrawableRes
        public static final int true_btn_active = 2131231859;

        @DrawableRes
        public static final int true_ic_close = 2131231865;

        @DrawableRes
        public static final int true_id_conner = 2131231867;

        @DrawableRes
        public static final int true_logo_qr = 2131231871;

        @DrawableRes
        public static final int true_nfc_error = 2131231872;

        @DrawableRes
        public static final int trueid_bottm_sheet_rounded_bg = 2131231875;

        @DrawableRes
        public static final int trueid_watermark_dark = 2131231877;

        @DrawableRes
        public static final int trueid_watermark_white = 2131231878;

        private drawable() { }
    }

    public static final class id {
        @IdRes
        public static final int Active = 2131361793;

        @IdRes
        public static final int Failed = 2131361803;

        @IdRes
        public static final int None = 2131361809;

        @IdRes
        public static final int Oval = 2131361810;

        @IdRes
        public static final int PassLiveness = 2131361811;

        @IdRes
        public static final int Passive = 2131361812;

        @IdRes
        public static final int Rectangle = 2131361815;

        @IdRes
        public static final int Verified = 2131361826;

        @IdRes
        public static final int alertTitle = 2131361900;

        @IdRes
        public static final int btnBack = 2131361950;

        @IdRes
        public static final int btnClose = 2131361951;

        @IdRes
        public static final int btnSkip = 2131361954;

        @IdRes
        public static final int btnStart = 2131361955;

        @IdRes
        public static final int btnTry = 2131361957;

        @IdRes
        public static final int capturedImageView = 2131361973;

        @IdRes
        public static final int cardMaskView = 2131361975;

        @IdRes
        public static final int container = 2131362005;

        @IdRes
        public static final int icAlert = 2131362160;

        @IdRes
        public static final int icScan = 2131362161;

        @IdRes
        public static final int icoWatermark = 2131362162;

        @IdRes
        public static final int logoQR = 2131362230;

        @IdRes
        public static final int messageTop = 2131362273;

        @IdRes
        public static final int ok = 2131362355;

        @IdRes
        public static final int progressBarLayout = 2131362395;

        @IdRes
        public static final int titleTop = 2131362610;

        @IdRes
        public static final int trueProgressViewBar = 2131362631;

        @IdRes
        public static final int trueid_bottom_sheet_nfc_btn_cancel = 2131362633;

        @IdRes
        public static final int trueid_bottom_sheet_nfc_message = 2131362634;

        @IdRes
        public static final int trueid_bottom_sheet_nfc_title = 2131362635;

        @IdRes
        public static final int tvNFCScanIntroMessage1 = 2131362638;

        @IdRes
        public static final int tvNFCScanIntroMessage2 = 2131362639;

        @IdRes
        public static final int tvNFCScanIntroMessage3 = 2131362640;

        @IdRes
        public static final int tvNFCScanIntroTitle1 = 2131362641;

        @IdRes
        public static final int tvNFCScanIntroTitle2 = 2131362642;

        @IdRes
        public static final int tvNFCScanIntroTitle3 = 2131362643;

        @IdRes
        public static final int tvNFCScanIntroTitleTop = 2131362644;

        @IdRes
        public static final int tvNFCScanProcessingMessage = 2131362645;

        @IdRes
        public static final int viewFinder = 2131362671;

        @IdRes
        public static final int viewNFCScanIntro = 2131362672;

        @IdRes
        public static final int viewNFCScanProcessing = 2131362673;

        @IdRes
        public static final int viewScroll = 2131362676;

        private id() { }
    }

    public static final class layout {
        @LayoutRes
        public static final int authen_activity = 2131558431;

        @LayoutRes
        public static final int authen_alert_view = 2131558432;

        @LayoutRes
        public static final int authen_bottom_sheet_nfc = 2131558433;

        @LayoutRes
        public static final int authen_bottom_sheet_nfc_bshield = 2131558434;

        @LayoutRes
        public static final int authen_camera_ui_qr_container = 2131558435;

        @LayoutRes
        public static final int authen_fragment_camera = 2131558436;

        @LayoutRes
        public static final int authen_fragment_nfc = 2131558437;

        @LayoutRes
        public static final int authen_progress_dialog = 2131558438;

        private layout() { }
    }

    public static final class string {
        @StringRes
        public static final int tl_keep_your_face_straight_to_camera = 2131952147;

        @StringRes
        public static final int true_blacklisted = 2131952149;

        @StringRes
        public static final int true_cancel = 2131952150;

        @StringRes
        public static final int true_close = 2131952152;

        @StringRes
        public static final int true_duplicated_face = 2131952157;

        @StringRes
        public static final int true_duplicated_id = 2131952158;

        @StringRes
        public static final int true_face_not_matched = 2131952164;

        @StringRes
        public static final int true_id_be_obscured = 2131952175;

        @StringRes
        public static final int true_id_card_in_image_too_small = 2131952176;

        @StringRes
        public static final int true_id_error_scan_chip = 2131952177;

        @StringRes
        public static final int true_id_miss_corner = 2131952181;

        @StringRes
        public static final int true_id_nfc_not_enable = 2131952182;

        @StringRes
        public static final int true_id_nfc_not_support = 2131952183;

        @StringRes
        public static final int true_id_nfc_reading = 2131952184;

        @StringRes
        public static final int true_id_nfc_scan = 2131952185;

        @StringRes
        public static final int true_id_nfc_scan_message = 2131952186;

        @StringRes
        public static final int true_id_qr_scan = 2131952188;

        @StringRes
        public static final int true_id_qr_scan_message = 2131952189;

        @StringRes
        public static final int true_image_blurry = 2131952194;

        @StringRes
        public static final int true_image_overexposed = 2131952196;

        @StringRes
        public static final int true_image_too_dark = 2131952197;

        @StringRes
        public static final int true_image_too_small = 2131952198;

        @StringRes
        public static final int true_input_image_is_invalid = 2131952199;

        @StringRes
        public static final int true_intro_nfc_guide = 2131952200;

        @StringRes
        public static final int true_intro_nfc_guide_message_1 = 2131952201;

        @StringRes
        public static final int true_intro_nfc_guide_message_2 = 2131952202;

        @StringRes
        public static final int true_intro_nfc_guide_message_3 = 2131952203;

        @StringRes
        public static final int true_intro_nfc_guide_title_1 = 2131952204;

        @StringRes
        public static final int true_intro_nfc_guide_title_2 = 2131952205;

        @StringRes
        public static final int true_intro_nfc_guide_title_3 = 2131952206;

        @StringRes
        public static final int true_invalid_id_template = 2131952207;

        @StringRes
        public static final int true_invalid_id_text_fields = 2131952208;

        @StringRes
        public static final int true_invalid_selfie = 2131952209;

        @StringRes
        public static final int true_liveness_fail = 2131952212;

        @StringRes
        public static final int true_mess_error_connection = 2131952213;

        @StringRes
        public static final int true_mess_error_default = 2131952214;

        @StringRes
        public static final int true_need_configure = 2131952215;

        @StringRes
        public static final int true_nfc_404 = 2131952217;

        @StringRes
        public static final int true_nfc_authenticating_with_id = 2131952218;

        @StringRes
        public static final int true_nfc_off = 2131952219;

        @StringRes
        public static final int true_nfc_ready_scan = 2131952220;

        @StringRes
        public static final int true_nfc_request_present_id = 2131952221;

        @StringRes
        public static final int true_nfc_try_again = 2131952222;

        @StringRes
        public static final int true_selfie_photo = 2131952244;

        @StringRes
        public static final int true_skip = 2131952249;

        @StringRes
        public static final int true_spam_image = 2131952250;

        @StringRes
        public static final int true_start_scan_nfc = 2131952251;

        @StringRes
        public static final int true_token_expired = 2131952254;

        @StringRes
        public static final int true_try_again = 2131952255;

        @StringRes
        public static final int true_unsupport_type = 2131952256;

        private string() { }
    }

    public static final class style {
        @StyleRes
        public static final int AlertDialog = 2132017152;

        @StyleRes
        public static final int NoBackgroundDialogTheme = 2132017477;

        @StyleRes
        public static final int TrueTheme = 2132017972;

        @StyleRes
        public static final int styleButtonActive = 2132018373;

        @StyleRes
        public static final int styleButtonBack = 2132018374;

        @StyleRes
        public static final int styleButtonDialog = 2132018376;

        @StyleRes
        public static final int styleButtonRetake = 2132018377;

        @StyleRes
        public static final int styleLabelErrorMessage = 2132018379;

        @StyleRes
        public static final int styleMessageTop = 2132018381;

        @StyleRes
        public static final int styleTitleTop = 2132018383;

        @StyleRes
        public static final int styleTrueButton = 2132018384;

        private style() { }
    }

    public static final class styleable {
        public static final int CameraCaptureView_centerX = 0;

        public static final int CameraCaptureView_centerY = 1;

        public static final int CameraCaptureView_cornerColor = 2;

        public static final int CameraCaptureView_dashColor = 3;

        public static final int CameraCaptureView_frameHeight = 4;

        public static final int CameraCaptureView_frameWidth = 5;

        public static final int CameraCaptureView_maskColor = 6;

        public static final int CameraCaptureView_rectFrame = 7;

        public static final int CameraCaptureView_strokeWidth = 8;

        public static final int CameraCaptureView_transOff = 9;

        public static final int[] CameraCaptureView;

        public static final int CameraMaskView_centerX = 0;

        public static final int CameraMaskView_centerY = 1;

        public static final int CameraMaskView_dashColor = 2;

        public static final int CameraMaskView_detectingColor = 3;

        public static final int CameraMaskView_frameHeight = 4;

        public static final int CameraMaskView_frameRadius = 5;

        public static final int CameraMaskView_frameWidth = 6;

        public static final int CameraMaskView_maskColor = 7;

        public static final int CameraMaskView_maskType = 8;

        public static final int CameraMaskView_strokeWidth = 9;

        public static final int CameraMaskView_transOff = 10;

        public static final int[] CameraMaskView;

        public static final int CardMaskView_centerX = 0;

        public static final int CardMaskView_centerY = 1;

        public static final int CardMaskView_cornerColor = 2;

        public static final int CardMaskView_dashColor = 3;

        public static final int CardMaskView_frameHeight = 4;

        public static final int CardMaskView_frameWidth = 5;

        public static final int CardMaskView_maskColor = 6;

        public static final int CardMaskView_radius = 7;

        public static final int CardMaskView_strokeWidth = 8;

        public static final int CardMaskView_transOff = 9;

        public static final int[] CardMaskView;

        public static final int FaceDetectRadioView_checked = 0;

        public static final int FaceDetectRadioView_description = 1;

        public static final int FaceDetectRadioView_icon = 2;

        public static final int FaceDetectRadioView_title = 3;

        public static final int FaceDetectRadioView_value = 4;

        public static final int[] FaceDetectRadioView;

        public static final int FaceDetectionView_centerX = 0;

        public static final int FaceDetectionView_centerY = 1;

        public static final int FaceDetectionView_corner = 2;

        public static final int FaceDetectionView_cornerColor = 3;

        public static final int FaceDetectionView_dashColor = 4;

        public static final int FaceDetectionView_foundColor = 5;

        public static final int FaceDetectionView_frameHeight = 6;

        public static final int FaceDetectionView_frameWidth = 7;

        public static final int FaceDetectionView_maskColor = 8;

        public static final int FaceDetectionView_strokeWidth = 9;

        public static final int FaceDetectionView_transOff = 10;

        public static final int[] FaceDetectionView;

        public static final int ScanStatusView_icon = 0;

        public static final int ScanStatusView_status = 1;

        public static final int ScanStatusView_title = 2;

        public static final int[] ScanStatusView;

        static {
            int[] faceDetectionViewAttrs = new int[]{2130772143, 2130772144, 2130772298, 2130772299, 2130772329, 2130772495, 2130772496, 2130772499, 2130772715, 2130773025, 2130773198};
            FaceDetectionView = faceDetectionViewAttrs;
            CameraCaptureView = new int[]{2130772143, 2130772144, 2130772299, 2130772329, 2130772496, 2130772499, 2130772715, 2130772917, 2130773025, 2130773198};
            CameraMaskView = new int[]{2130772143, 2130772144, 2130772329, 2130772343, 2130772496, 2130772498, 2130772499, 2130772715, 2130772716, 2130773025, 2130773198};
            CardMaskView = new int[]{2130772143, 2130772144, 2130772299, 2130772329, 2130772496, 2130772499, 2130772715, 2130772912, 2130773025, 2130773198};
            FaceDetectRadioView = new int[]{2130772150, 2130772342, 2130772527, 2130773158, 2130773236};
            ScanStatusView = new int[]{2130772527, 2130773020, 2130773158};
        }

        private styleable() { }
    }
}
