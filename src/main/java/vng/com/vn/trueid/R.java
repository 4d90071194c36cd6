package vng.com.vn.trueid;

public final class R {
  private R() {}

  public static final class attr {
    public static final int centerX = 0x7f0100af;
    public static final int centerY = 0x7f0100b0;
    public static final int checked = 0x7f0100b6;
    public static final int corner = 0x7f01014a;
    public static final int cornerColor = 0x7f01014b;
    public static final int dashColor = 0x7f010169;
    public static final int description = 0x7f010176;
    public static final int detectingColor = 0x7f010177;
    public static final int foundColor = 0x7f01020f;
    public static final int frameHeight = 0x7f010210;
    public static final int frameRadius = 0x7f010212;
    public static final int frameWidth = 0x7f010213;
    public static final int icon = 0x7f01022f;
    public static final int maskColor = 0x7f0102eb;
    public static final int maskType = 0x7f0102ec;
    public static final int radius = 0x7f0103b0;
    public static final int rectFrame = 0x7f0103b5;
    public static final int status = 0x7f01041c;
    public static final int strokeWidth = 0x7f010421;
    public static final int title = 0x7f0104a6;
    public static final int transOff = 0x7f0104ce;
    public static final int value = 0x7f0104f4;

    private attr() {}
  }

  public static final class bool {
    public static final int isTablet = 0x7f050002;

    private bool() {}
  }

  public static final class color {
    public static final int background_color = 0x7f060025;
    public static final int black80 = 0x7f06002e;
    public static final int cardBgColor = 0x7f060043;
    public static final int colorAccent = 0x7f06004c;
    public static final int colorBlackDark = 0x7f06004d;
    public static final int colorBlueDark = 0x7f06004e;
    public static final int colorBlueLight = 0x7f06004f;
    public static final int colorDarkLight = 0x7f060050;
    public static final int colorGray = 0x7f060051;
    public static final int colorOff = 0x7f060052;
    public static final int colorPrimary = 0x7f060053;
    public static final int colorPrimaryDark = 0x7f060054;
    public static final int colorRed = 0x7f060055;
    public static final int colorVNC = 0x7f060056;
    public static final int colorWhite = 0x7f060057;
    public static final int maskColor = 0x7f060288;
    public static final int primaryColor = 0x7f06037e;
    public static final int titleColor = 0x7f0603a9;
    public static final int true_background_color = 0x7f0603ae;
    public static final int true_border_input_color = 0x7f0603af;
    public static final int true_button_text = 0x7f0603b0;
    public static final int true_close_color = 0x7f0603b1;
    public static final int true_detect = 0x7f0603b2;
    public static final int true_error_color = 0x7f0603b3;
    public static final int true_id_detect_fail = 0x7f0603b4;
    public static final int true_id_detect_success = 0x7f0603b5;
    public static final int true_primary = 0x7f0603b6;
    public static final int true_primary_color = 0x7f0603b7;
    public static final int true_progress_color = 0x7f0603b8;
    public static final int true_step_bar_background_color = 0x7f0603b9;
    public static final int true_step_bar_color = 0x7f0603ba;
    public static final int true_text_button_color = 0x7f0603bb;
    public static final int true_text_color = 0x7f0603bc;
    public static final int true_text_title_color = 0x7f0603bd;

    private color() {}
  }

  public static final class dimen {
    public static final int true_button_margin_bottom = 0x7f070322;
    public static final int true_button_size = 0x7f070323;
    public static final int true_height_progress_bar = 0x7f070324;
    public static final int true_message = 0x7f070325;
    public static final int true_ocr_edit = 0x7f070326;
    public static final int true_ocr_title = 0x7f070327;
    public static final int true_top = 0x7f070328;
    public static final int true_top_big = 0x7f070329;

    private dimen() {}
  }

  public static final class drawable {
    public static final int bg_border_alert = 0x7f080088;
    public static final int bg_border_edit = 0x7f080089;
    public static final int bg_error = 0x7f08008a;
    public static final int btn_rounded_background = 0x7f080093;
    public static final int check_box_bg = 0x7f080094;
    public static final int face_matching = 0x7f0800e6;
    public static final int face_passive = 0x7f0800e7;
    public static final int face_passive_scan = 0x7f0800e8;
    public static final int facetec_cancel = 0x7f0800f4;
    public static final int facetec_internal_ideal = 0x7f080100;
    public static final int facetec_your_app_logo = 0x7f080116;
    public static final int front_fail = 0x7f080119;
    public static final int front_full = 0x7f08011a;
    public static final int front_id_frame = 0x7f08011b;
    public static final int front_manual = 0x7f08011c;
    public static final int front_off = 0x7f08011d;
    public static final int front_success = 0x7f08011e;
    public static final int gt_boder_dialog = 0x7f080121;
    public static final int gt_progress_bar = 0x7f080122;
    public static final int ic_camera = 0x7f080125;
    public static final int ic_error = 0x7f080128;
    public static final int ic_face = 0x7f080129;
    public static final int ic_failed = 0x7f08012a;
    public static final int ic_front_frame_full = 0x7f08012c;
    public static final int ic_home_vector = 0x7f08012d;
    public static final int ic_id = 0x7f08012e;
    public static final int ic_passed = 0x7f080139;
    public static final int ic_qr_code = 0x7f08013a;
    public static final int ic_switch_camera = 0x7f08013e;
    public static final int ic_true_check_round = 0x7f08013f;
    public static final int line = 0x7f080140;
    public static final int live_fail = 0x7f080141;
    public static final int live_manual = 0x7f080142;
    public static final int live_off = 0x7f080143;
    public static final int live_success = 0x7f080144;
    public static final int liveness = 0x7f080145;
    public static final int login_background = 0x7f080146;
    public static final int nfc_animatiton = 0x7f080182;
    public static final int nfc_intro = 0x7f080183;
    public static final int nfc_none = 0x7f080184;
    public static final int nfc_selected = 0x7f080185;
    public static final int nfc_selector = 0x7f080186;
    public static final int ocr_fail = 0x7f08019a;
    public static final int ocr_full = 0x7f08019b;
    public static final int ocr_manual = 0x7f08019c;
    public static final int ocr_off = 0x7f08019d;
    public static final int ocr_success = 0x7f08019e;
    public static final int scan_home = 0x7f0801a2;
    public static final int scan_line = 0x7f0801a3;
    public static final int selfie_bg_mask_passive = 0x7f0801a4;
    public static final int selfie_fail = 0x7f0801a5;
    public static final int selfie_manual = 0x7f0801a6;
    public static final int selfie_off = 0x7f0801a7;
    public static final int selfie_success = 0x7f0801a8;
    public static final int tl_icon_failed = 0x7f08046c;
    public static final int tl_icon_verified = 0x7f08046d;
    public static final int true_bg_edit = 0x7f080470;
    public static final int true_border = 0x7f080471;
    public static final int true_bt_capture = 0x7f080472;
    public static final int true_btn_active = 0x7f080473;
    public static final int true_btn_close = 0x7f080474;
    public static final int true_btn_deactive = 0x7f080475;
    public static final int true_check = 0x7f080476;
    public static final int true_checked = 0x7f080477;
    public static final int true_ic_calendar = 0x7f080478;
    public static final int true_ic_close = 0x7f080479;
    public static final int true_ic_instruction = 0x7f08047a;
    public static final int true_id_conner = 0x7f08047b;
    public static final int true_id_icon_failed = 0x7f08047c;
    public static final int true_id_icon_verified = 0x7f08047d;
    public static final int true_logo_nfc_scan = 0x7f08047e;
    public static final int true_logo_qr = 0x7f08047f;
    public static final int true_nfc_error = 0x7f080480;
    public static final int true_nfc_scan = 0x7f080481;
    public static final int true_progress_bar = 0x7f080482;
    public static final int trueid_bottm_sheet_rounded_bg = 0x7f080483;
    public static final int trueid_nfc_bg = 0x7f080484;
    public static final int trueid_watermark_dark = 0x7f080485;
    public static final int trueid_watermark_white = 0x7f080486;
    public static final int white_bounder_5_radius = 0x7f08049a;

    private drawable() {}
  }

  public static final class id {
    public static final int Active = 0x7f0a0001;
    public static final int Failed = 0x7f0a000b;
    public static final int None = 0x7f0a0011;
    public static final int Oval = 0x7f0a0012;
    public static final int PassLiveness = 0x7f0a0013;
    public static final int Passive = 0x7f0a0014;
    public static final int Rectangle = 0x7f0a0017;
    public static final int Verified = 0x7f0a0022;
    public static final int alertTitle = 0x7f0a006c;
    public static final int btnBack = 0x7f0a009e;
    public static final int btnClose = 0x7f0a009f;
    public static final int btnContinue = 0x7f0a00a0;
    public static final int btnRetakePhoto = 0x7f0a00a1;
    public static final int btnSkip = 0x7f0a00a2;
    public static final int btnStart = 0x7f0a00a3;
    public static final int btnTakePhoto = 0x7f0a00a4;
    public static final int btnTry = 0x7f0a00a5;
    public static final int btnUseThisPhoto = 0x7f0a00a7;
    public static final int cameraMaskView = 0x7f0a00ac;
    public static final int camera_container = 0x7f0a00ae;
    public static final int camera_ui_container = 0x7f0a00af;
    public static final int capturedImageView = 0x7f0a00b5;
    public static final int capturedImageViewTest = 0x7f0a00b6;
    public static final int cardMaskView = 0x7f0a00b7;
    public static final int ck1 = 0x7f0a00c6;
    public static final int ck2 = 0x7f0a00c7;
    public static final int container = 0x7f0a00d5;
    public static final int countDownView = 0x7f0a00e0;
    public static final int errorMessage = 0x7f0a011c;
    public static final int errorView = 0x7f0a011f;
    public static final int faceDetectionView = 0x7f0a0123;
    public static final int faceResultLabel = 0x7f0a0124;
    public static final int graphicOverlay = 0x7f0a015b;
    public static final int graphic_overlay = 0x7f0a015c;
    public static final int icAlert = 0x7f0a0170;
    public static final int icScan = 0x7f0a0171;
    public static final int icoWatermark = 0x7f0a0172;
    public static final int lnSkip = 0x7f0a01b5;
    public static final int logoQR = 0x7f0a01b6;
    public static final int mask_view = 0x7f0a01c3;
    public static final int messageTop = 0x7f0a01e1;
    public static final int nfcIcon = 0x7f0a020e;
    public static final int ocrBirthDay = 0x7f0a0218;
    public static final int ocrBirthDaySex = 0x7f0a0219;
    public static final int ocrBirthDayTitle = 0x7f0a021a;
    public static final int ocrDayOfIssue = 0x7f0a021b;
    public static final int ocrDayOfIssueTitle = 0x7f0a021c;
    public static final int ocrFullName = 0x7f0a021d;
    public static final int ocrFullNameTitle = 0x7f0a021e;
    public static final int ocrIDAddress = 0x7f0a021f;
    public static final int ocrIDAddressTitle = 0x7f0a0220;
    public static final int ocrIDNumber = 0x7f0a0221;
    public static final int ocrIDNumberDate = 0x7f0a0222;
    public static final int ocrIDNumberTitle = 0x7f0a0223;
    public static final int ocrIdType = 0x7f0a0224;
    public static final int ocrIdTypeTitle = 0x7f0a0225;
    public static final int ocrPlaceOfIssue = 0x7f0a0226;
    public static final int ocrPlaceOfIssueTitle = 0x7f0a0227;
    public static final int ocrSex = 0x7f0a0228;
    public static final int ocrSexTitle = 0x7f0a0229;
    public static final int ocrViewBirthday = 0x7f0a022a;
    public static final int ocrViewDayOfIssue = 0x7f0a022b;
    public static final int ocrViewFullName = 0x7f0a022c;
    public static final int ocrViewIDAddress = 0x7f0a022d;
    public static final int ocrViewIDNumber = 0x7f0a022e;
    public static final int ocrViewIDType = 0x7f0a022f;
    public static final int ocrViewPlaceOfIssue = 0x7f0a0230;
    public static final int ocrViewSex = 0x7f0a0231;
    public static final int ok = 0x7f0a0233;
    public static final int preview_view = 0x7f0a025a;
    public static final int progressBarLayout = 0x7f0a025b;
    public static final int pulseCountDown = 0x7f0a0261;
    public static final int sort_female = 0x7f0a02dd;
    public static final int sort_male = 0x7f0a02de;
    public static final int titleTop = 0x7f0a0332;
    public static final int trueProgressViewBar = 0x7f0a0347;
    public static final int trueSuccess = 0x7f0a0348;
    public static final int trueid_bottom_sheet_nfc_btn_cancel = 0x7f0a0349;
    public static final int trueid_bottom_sheet_nfc_message = 0x7f0a034a;
    public static final int trueid_bottom_sheet_nfc_title = 0x7f0a034b;
    public static final int tvNFCScanIntroMessage1 = 0x7f0a034e;
    public static final int tvNFCScanIntroMessage2 = 0x7f0a034f;
    public static final int tvNFCScanIntroMessage3 = 0x7f0a0350;
    public static final int tvNFCScanIntroTitle1 = 0x7f0a0351;
    public static final int tvNFCScanIntroTitle2 = 0x7f0a0352;
    public static final int tvNFCScanIntroTitle3 = 0x7f0a0353;
    public static final int tvNFCScanIntroTitleTop = 0x7f0a0354;
    public static final int tvNFCScanProcessingMessage = 0x7f0a0355;
    public static final int viewAction = 0x7f0a036d;
    public static final int viewCheck = 0x7f0a036e;
    public static final int viewFinder = 0x7f0a036f;
    public static final int viewNFCScanIntro = 0x7f0a0370;
    public static final int viewNFCScanProcessing = 0x7f0a0371;
    public static final int viewOCR = 0x7f0a0372;
    public static final int viewProgressStatus = 0x7f0a0373;
    public static final int viewScroll = 0x7f0a0374;

    private id() {}
  }

  public static final class layout {
    public static final int trueid_activity = 0x7f0d00af;
    public static final int trueid_alert_view = 0x7f0d00b0;
    public static final int trueid_bottom_sheet_nfc = 0x7f0d00b1;
    public static final int trueid_camera_ui_container = 0x7f0d00b2;
    public static final int trueid_camera_ui_passive = 0x7f0d00b3;
    public static final int trueid_camera_ui_qr_container = 0x7f0d00b4;
    public static final int trueid_camera_ui_selife_passive_container = 0x7f0d00b5;
    public static final int trueid_fragment_camera = 0x7f0d00b6;
    public static final int trueid_fragment_nfc = 0x7f0d00b7;
    public static final int trueid_fragment_nfc_bshield = 0x7f0d00b8;
    public static final int trueid_fragment_ocr_info = 0x7f0d00b9;
    public static final int trueid_fragment_selife_active = 0x7f0d00ba;
    public static final int trueid_progress_dialog = 0x7f0d00bb;

    private layout() {}
  }

  public static final class menu {
    public static final int true_list_sex = 0x7f0f0000;

    private menu() {}
  }

  public static final class string {
    public static final int ok = 0x7f1301d2;
    public static final int permission_denied_explanation = 0x7f1301d9;
    public static final int permission_rationale = 0x7f1301da;
    public static final int pref_key_front_camera_picture_size = 0x7f1301e1;
    public static final int pref_key_front_camera_preview_size = 0x7f1301e2;
    public static final int pref_key_rear_camera_picture_size = 0x7f1301e3;
    public static final int pref_key_rear_camera_preview_size = 0x7f1301e4;
    public static final int pref_title_face_detector_min_face_size = 0x7f1301e5;
    public static final int settings = 0x7f1301fd;
    public static final int tl_keep_your_face_straight_to_camera = 0x7f130213;
    public static final int true_blacklisted = 0x7f130215;
    public static final int true_cancel = 0x7f130216;
    public static final int true_chose_1_method_to_start_face_identity = 0x7f130217;
    public static final int true_close = 0x7f130218;
    public static final int true_confirm = 0x7f130219;
    public static final int true_continue = 0x7f13021a;
    public static final int true_description_id_back_taken_activity_detect = 0x7f13021b;
    public static final int true_description_id_back_taken_passive_detect = 0x7f13021c;
    public static final int true_duplicated_face = 0x7f13021d;
    public static final int true_duplicated_id = 0x7f13021e;
    public static final int true_eid_need_scan_qr = 0x7f13021f;
    public static final int true_error_than_a_face = 0x7f130220;
    public static final int true_eyes_close = 0x7f130221;
    public static final int true_face_comparison = 0x7f130222;
    public static final int true_face_landscape_mode_not_allowed = 0x7f130223;
    public static final int true_face_not_matched = 0x7f130224;
    public static final int true_face_unknown_internal_error = 0x7f130225;
    public static final int true_feedback_move_phone_closer = 0x7f130226;
    public static final int true_feedback_move_phone_further = 0x7f130227;
    public static final int true_good_face = 0x7f130228;
    public static final int true_guide_message_1 = 0x7f130229;
    public static final int true_guide_message_2 = 0x7f13022a;
    public static final int true_id_authentication_failed = 0x7f13022b;
    public static final int true_id_back_side_message = 0x7f13022c;
    public static final int true_id_back_side_photo = 0x7f13022d;
    public static final int true_id_back_take_photo = 0x7f13022e;
    public static final int true_id_be_obscured = 0x7f13022f;
    public static final int true_id_card_in_image_too_small = 0x7f130230;
    public static final int true_id_error_scan_chip = 0x7f130231;
    public static final int true_id_front_side_message = 0x7f130232;
    public static final int true_id_front_side_photo = 0x7f130233;
    public static final int true_id_front_take_photo = 0x7f130234;
    public static final int true_id_miss_corner = 0x7f130235;
    public static final int true_id_nfc_not_enable = 0x7f130236;
    public static final int true_id_nfc_not_support = 0x7f130237;
    public static final int true_id_nfc_reading = 0x7f130238;
    public static final int true_id_nfc_scan = 0x7f130239;
    public static final int true_id_nfc_scan_message = 0x7f13023a;
    public static final int true_id_ocr_info = 0x7f13023b;
    public static final int true_id_qr_scan = 0x7f13023c;
    public static final int true_id_qr_scan_message = 0x7f13023d;
    public static final int true_id_scan_mrz = 0x7f13023e;
    public static final int true_id_scan_mrz_message = 0x7f13023f;
    public static final int true_id_uncertainly = 0x7f130240;
    public static final int true_id_user_not_exit = 0x7f130241;
    public static final int true_image_blurry = 0x7f130242;
    public static final int true_image_error = 0x7f130243;
    public static final int true_image_overexposed = 0x7f130244;
    public static final int true_image_too_dark = 0x7f130245;
    public static final int true_image_too_small = 0x7f130246;
    public static final int true_input_image_is_invalid = 0x7f130247;
    public static final int true_intro_nfc_guide = 0x7f130248;
    public static final int true_intro_nfc_guide_message_1 = 0x7f130249;
    public static final int true_intro_nfc_guide_message_2 = 0x7f13024a;
    public static final int true_intro_nfc_guide_message_3 = 0x7f13024b;
    public static final int true_intro_nfc_guide_title_1 = 0x7f13024c;
    public static final int true_intro_nfc_guide_title_2 = 0x7f13024d;
    public static final int true_intro_nfc_guide_title_3 = 0x7f13024e;
    public static final int true_invalid_id_template = 0x7f13024f;
    public static final int true_invalid_id_text_fields = 0x7f130250;
    public static final int true_invalid_selfie = 0x7f130251;
    public static final int true_liveness_confirmed = 0x7f130252;
    public static final int true_liveness_detection = 0x7f130253;
    public static final int true_liveness_fail = 0x7f130254;
    public static final int true_mess_error_connection = 0x7f130255;
    public static final int true_mess_error_default = 0x7f130256;
    public static final int true_need_configure = 0x7f130257;
    public static final int true_network_error = 0x7f130258;
    public static final int true_nfc_404 = 0x7f130259;
    public static final int true_nfc_authenticating_with_id = 0x7f13025a;
    public static final int true_nfc_off = 0x7f13025b;
    public static final int true_nfc_ready_scan = 0x7f13025c;
    public static final int true_nfc_request_present_id = 0x7f13025d;
    public static final int true_nfc_try_again = 0x7f13025e;
    public static final int true_no_data = 0x7f13025f;
    public static final int true_ocr_birthday = 0x7f130260;
    public static final int true_ocr_complete = 0x7f130261;
    public static final int true_ocr_day_of_issue = 0x7f130262;
    public static final int true_ocr_empty_field = 0x7f130263;
    public static final int true_ocr_full_name = 0x7f130264;
    public static final int true_ocr_id_address = 0x7f130265;
    public static final int true_ocr_id_number = 0x7f130266;
    public static final int true_ocr_id_type = 0x7f130267;
    public static final int true_ocr_place_of_issue = 0x7f130268;
    public static final int true_ocr_scan = 0x7f130269;
    public static final int true_ocr_scanning = 0x7f13026a;
    public static final int true_ocr_sex = 0x7f13026b;
    public static final int true_permission_not_granted = 0x7f13026c;
    public static final int true_please_wait_while_we_scanning_your_identity = 0x7f13026d;
    public static final int true_presession_frame_your_face = 0x7f13026e;
    public static final int true_presession_position_face_straight = 0x7f13026f;
    public static final int true_presession_position_face_straight_in_oval = 0x7f130270;
    public static final int true_processing = 0x7f130271;
    public static final int true_retake_photo = 0x7f130272;
    public static final int true_selfie_message = 0x7f130273;
    public static final int true_selfie_photo = 0x7f130274;
    public static final int true_server_not_found = 0x7f130275;
    public static final int true_sex_def = 0x7f130276;
    public static final int true_sex_female = 0x7f130277;
    public static final int true_sex_male = 0x7f130278;
    public static final int true_skip = 0x7f130279;
    public static final int true_spam_image = 0x7f13027a;
    public static final int true_start_scan_nfc = 0x7f13027b;
    public static final int true_success = 0x7f13027c;
    public static final int true_take_a_photo = 0x7f13027d;
    public static final int true_token_expired = 0x7f13027e;
    public static final int true_try_again = 0x7f13027f;
    public static final int true_unsupport_type = 0x7f130280;
    public static final int true_use_this_photo = 0x7f130281;
    public static final int trueid_face_deteced = 0x7f130282;

    private string() {}
  }

  public static final class style {
    public static final int AlertDialog = 0x7f140000;
    public static final int ConfirmEditText = 0x7f140124;
    public static final int ConfirmEditTextNoneOption = 0x7f140125;
    public static final int ConfirmItem = 0x7f140126;
    public static final int ConfirmItemParent = 0x7f140127;
    public static final int ConfirmItemSub = 0x7f140128;
    public static final int ConfirmTitleText = 0x7f140129;
    public static final int NoBackgroundDialogTheme = 0x7f140145;
    public static final int TrueTheme = 0x7f140334;
    public static final int paramVerticalMatchWrap = 0x7f1404c1;
    public static final int styleButtonActive = 0x7f1404c5;
    public static final int styleButtonBack = 0x7f1404c6;
    public static final int styleButtonDeactivate = 0x7f1404c7;
    public static final int styleButtonDialog = 0x7f1404c8;
    public static final int styleButtonRetake = 0x7f1404c9;
    public static final int styleEditOCR = 0x7f1404ca;
    public static final int styleLabelErrorMessage = 0x7f1404cb;
    public static final int styleLabelErrorTop = 0x7f1404cc;
    public static final int styleMessageTop = 0x7f1404cd;
    public static final int styleTitleOCR = 0x7f1404ce;
    public static final int styleTitleTop = 0x7f1404cf;
    public static final int styleTrueButton = 0x7f1404d0;
    public static final int styleTrueButtonInstruction = 0x7f1404d1;

    private style() {}
  }

  public static final class styleable {
    public static final int[] CameraCaptureView = {
      0x7f0100af, 0x7f0100b0, 0x7f01014b, 0x7f010169,
      0x7f010210, 0x7f010213, 0x7f0102eb, 0x7f0103b5,
      0x7f010421, 0x7f0104ce
    };
    public static final int CameraCaptureView_centerX = 0;
    public static final int CameraCaptureView_centerY = 1;
    /** <p>This symbol is the offset where the {@link vng.com.vn.trueid.R.attr#cornerColor}
      attribute's value can be found in the {@link #CameraCaptureView} array.
      @attr name vng.com.vn.trueid:cornerColor
    */
    public static final int CameraCaptureView_cornerColor = 2;
    /**
      @attr name vng.com.vn.trueid:dashColor
    */
    public static final int CameraCaptureView_dashColor = 3;
    /**
      @attr name vng.com.vn.trueid:frameHeight
    */
    public static final int CameraCaptureView_frameHeight = 4;
    /**
      @attr name vng.com.vn.trueid:frameWidth
    */
    public static final int CameraCaptureView_frameWidth = 5;
    /**
      @attr name vng.com.vn.trueid:maskColor
    */
    public static final int CameraCaptureView_maskColor = 6;
    /**
      @attr name vng.com.vn.trueid:rectFrame
    */
    public static final int CameraCaptureView_rectFrame = 7;
    /**
      @attr name vng.com.vn.trueid:strokeWidth
    */
    public static final int CameraCaptureView_strokeWidth = 8;
    /**
      @attr name vng.com.vn.trueid:transOff
    */
    public static final int CameraCaptureView_transOff = 9;
    public static final int[] CameraMaskView = {
      0x7f0100af, 0x7f0100b0, 0x7f010169, 0x7f010177,
      0x7f010210, 0x7f010212, 0x7f010213, 0x7f0102eb,
      0x7f0102ec, 0x7f010421, 0x7f0104ce
    };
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
    public static final int[] CardMaskView = {
      0x7f0100af, 0x7f0100b0, 0x7f01014b, 0x7f010169,
      0x7f010210, 0x7f010213, 0x7f0102eb, 0x7f0103b0,
      0x7f010421, 0x7f0104ce
    };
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
    public static final int[] FaceDetectRadioView = {
      0x7f0100b6, 0x7f010176, 0x7f01022f, 0x7f0104a6,
      0x7f0104f4
    };
    public static final int FaceDetectRadioView_checked = 0;
    public static final int FaceDetectRadioView_description = 1;
    public static final int FaceDetectRadioView_icon = 2;
    public static final int FaceDetectRadioView_title = 3;
    public static final int FaceDetectRadioView_value = 4;
    public static final int[] FaceDetectionView = {
      0x7f0100af, 0x7f0100b0, 0x7f01014a, 0x7f01014b,
      0x7f010169, 0x7f01020f, 0x7f010210, 0x7f010213,
      0x7f0102eb, 0x7f010421, 0x7f0104ce
    };
    public static final int FaceDetectionView_centerX = 0;
    public static final int FaceDetectionView_centerY = 1;
    /**
      @attr name vng.com.vn.trueid:corner
    */
    public static final int FaceDetectionView_corner = 2;
    /**
      @attr name vng.com.vn.trueid:cornerColor
    */
    public static final int FaceDetectionView_cornerColor = 3;
    /**
      @attr name vng.com.vn.trueid:dashColor
    */
    public static final int FaceDetectionView_dashColor = 4;
    /**
      @attr name vng.com.vn.trueid:foundColor
    */
    public static final int FaceDetectionView_foundColor = 5;
    /**
      @attr name vng.com.vn.trueid:frameHeight
    */
    public static final int FaceDetectionView_frameHeight = 6;
    /**
      @attr name vng.com.vn.trueid:frameWidth
    */
    public static final int FaceDetectionView_frameWidth = 7;
    /**
      @attr name vng.com.vn.trueid:maskColor
    */
    public static final int FaceDetectionView_maskColor = 8;
    /**
      @attr name vng.com.vn.trueid:strokeWidth
    */
    public static final int FaceDetectionView_strokeWidth = 9;
    /**
      @attr name vng.com.vn.trueid:transOff
    */
    public static final int FaceDetectionView_transOff = 10;
    public static final int[] ScanStatusView = {
      0x7f01022f, 0x7f01041c, 0x7f0104a6
    };
    public static final int ScanStatusView_icon = 0;
    public static final int ScanStatusView_status = 1;
    public static final int ScanStatusView_title = 2;

    private styleable() {}
  }
}
