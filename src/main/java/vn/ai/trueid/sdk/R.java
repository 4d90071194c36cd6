package vn.ai.trueid.sdk;

public final class R {
    private R() {
    }

    public static final class color {
        public static final int liveness_camerax_black = 2131099871;
        public static final int liveness_camerax_gray = 2131099872;
        public static final int liveness_camerax_overlay_background = 2131099873;
        public static final int liveness_camerax_overlay_border = 2131099874;
        public static final int liveness_camerax_overlay_border_green = 2131099875;
        public static final int liveness_camerax_overlay_border_red = 2131099876;
        public static final int liveness_camerax_primary = 2131099877;
        public static final int liveness_camerax_text_red = 2131099878;
        public static final int liveness_camerax_white = 2131099879;
        public static final int liveness_camerax_white_70 = 2131099880;

        private color() {
        }
    }

    public static final class dimen {
        public static final int liveness_camerax_button_take_picture_height = 2131165347;
        public static final int liveness_camerax_button_take_picture_icon_size = 2131165348;
        public static final int liveness_camerax_button_take_picture_margin = 2131165349;
        public static final int liveness_camerax_button_take_picture_radius = 2131165350;
        public static final int liveness_camerax_button_take_picture_width = 2131165351;
        public static final int liveness_camerax_card_message_margin = 2131165352;
        public static final int liveness_camerax_card_message_min_height = 2131165353;
        public static final int liveness_camerax_margin_medium = 2131165354;
        public static final int liveness_camerax_margin_normal = 2131165355;
        public static final int liveness_camerax_margin_small = 2131165356;
        public static final int liveness_camerax_margin_top_oval = 2131165357;
        public static final int liveness_camerax_overlay_border_stroke = 2131165358;
        public static final int liveness_camerax_overlay_size_icon_success = 2131165359;
        public static final int liveness_camerax_overlay_sweep_angle = 2131165360;
        public static final int liveness_camerax_overlay_top_margin = 2131165361;
        public static final int liveness_camerax_text_size_message = 2131165362;
        public static final int liveness_camerax_text_size_take_picture_button = 2131165363;

        private dimen() {
        }
    }

    public static final class drawable {
        public static final int ic_back_button = 2131231012;
        public static final int ic_camera = 2131231013;
        public static final int ic_failed_red = 2131231019;
        public static final int ic_success = 2131231037;
        public static final int rounded_button_active = 2131231137;

        private drawable() {
        }
    }

    public static final class id {
        public static final int bgLinearLayout = 2131361936;
        public static final int btnAccept = 2131361949;
        public static final int btnBack = 2131361950;
        public static final int btnTryAgain = 2131361958;
        public static final int clRoot = 2131361992;
        public static final int fragmentContainer = 2131362120;
        public static final int layoutFailed = 2131362212;
        public static final int layoutStatus = 2131362213;
        public static final int layoutSuccess = 2131362214;
        public static final int layoutToolbar = 2131362215;
        public static final int overlayView = 2131362363;
        public static final int toolbarText = 2131362615;
        public static final int tvFailedText = 2131362637;
        public static final int tvStatusText = 2131362646;
        public static final int tvSuccessText = 2131362647;
        public static final int txtHeaderTitle = 2131362648;
        public static final int txtRequestAccess = 2131362649;
        public static final int txtSub = 2131362650;
        public static final int viewFinder = 2131362671;

        private id() {
        }
    }

    public static final class layout {
        public static final int fragment_permission = 2131558496;
        public static final int liveness_camerax_activity = 2131558498;
        public static final int liveness_camerax_fragment = 2131558499;

        private layout() {
        }
    }

    public static final class string {
        public static final int liveness_camerax_blurry_text_failed = 2131951941;
        public static final int liveness_camerax_btn_accept = 2131951942;
        public static final int liveness_camerax_loading = 2131951943;
        public static final int liveness_camerax_message_access_camera_title = 2131951944;
        public static final int liveness_camerax_message_noface = 2131951945;
        public static final int liveness_camerax_message_permission_denied = 2131951946;
        public static final int liveness_camerax_message_permission_unknown = 2131951947;
        public static final int liveness_camerax_message_request_camera_title = 2131951948;
        public static final int liveness_camerax_message_request_camera_title_sub = 2131951949;
        public static final int liveness_camerax_message_scan_hold = 2131951950;
        public static final int liveness_camerax_message_scan_proceed = 2131951951;
        public static final int liveness_camerax_message_scan_tap_proceed = 2131951952;
        public static final int liveness_camerax_message_scan_title = 2131951953;
        public static final int liveness_camerax_message_scan_try_again = 2131951954;
        public static final int liveness_camerax_step_luminosity = 2131951955;
        public static final int liveness_camerax_step_open_eyes = 2131951956;
        public static final int liveness_camerax_text_live_failed = 2131951957;
        public static final int liveness_camerax_text_scan_completed = 2131951958;
        public static final int liveness_camerax_text_scan_failed = 2131951959;
        public static final int liveness_camerax_text_scan_failed_sub = 2131951960;
        public static final int liveness_camerax_text_scan_failed_sub_enroll_err_1 = 2131951961;
        public static final int liveness_camerax_text_scan_failed_sub_enroll_err_2 = 2131951962;
        public static final int liveness_camerax_text_scan_failed_sub_enroll_err_3 = 2131951963;
        public static final int liveness_camerax_text_scan_failed_sub_enroll_err_4 = 2131951964;
        public static final int liveness_camerax_text_scan_failed_sub_enroll_err_5 = 2131951965;
        public static final int liveness_loading_blur = 2131951966;
        public static final int liveness_move_away = 2131951967;
        public static final int liveness_move_closer = 2131951968;
        public static final int liveness_move_frame = 2131951969;
        public static final int liveness_no_smile = 2131951970;
        public static final int liveness_status_loading = 2131951971;
        public static final int liveness_within = 2131951972;

        private string() {
        }
    }

    public static final class style {
        public static final int LivenessCameraXNoActionBar = 2132017455;
        public static final int LivenessCameraXTextMessage = 2132017456;

        private style() {
        }
    }
}
