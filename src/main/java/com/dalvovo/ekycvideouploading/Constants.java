/*
 * Gathers the eKYC module's shared settings in one place: the log tag, the step names used for
 * logging, camera and photo sizes, frame geometry, timeouts and video encoding values. The `static
 * final` primitives and Strings are compile-time constants that the compiler copies into each
 * caller. The non-final statics can be reassigned by any code at runtime, and every later reader
 * sees the new value. `LOGGING_STEP` is filled once by the static initializer when the class is
 * first loaded.
 */
package com.dalvovo.ekycvideouploading;

import java.util.HashMap;

public class Constants {
    public static final String LOG_TAG = "EkycInnoLab";
    /**
     * These limits are not final, so a caller can change them at runtime before they are checked.
     */
    public static int MAX_LENGTH_ADDRESS = 100;
    public static int MAX_LENGTH_FULL_NAME = 35;
    public static int MAX_LENGTH_ISSUED_PLACE = 200;
    public static final int MESSAGE_UPLOADING_PROGRESS = 1;
    public static final int NUM_OF_STEP = 2;
    /**
     * The orientation codes are distinct ints from 0 to 4, with 0 meaning automatic.
     */
    public static final int ORIENTATION_AUTO = 0;
    public static final int ORIENTATION_DOWN = 2;
    public static final int ORIENTATION_LEFT = 3;
    public static final int ORIENTATION_RIGHT = 4;
    public static final int ORIENTATION_UP = 1;
    public static final String POSITION_BOTTOM = "BOTTOM";
    public static final String POSITION_LEFT = "LEFT";
    public static final String POSITION_RIGHT = "RIGHT";
    public static final String POSITION_TOP = "TOP";
    public static int SAMPLE_PHOTO_WIDTH = 1296;
    /**
     * The oval is taller than it is wide: 360 / 250 gives a height-to-width ratio of 1.44.
     */
    public static double SELFIE_OVAL_HEIGHT = 360.0d;
    public static double SELFIE_OVAL_WIDTH = 250.0d;
    /**
     * Each step constant's value is the same text as its own name, for example STEP_PIN is "PIN".
     */
    public static final String STEP_CONFIRM_INFO = "CONFIRM_INFO";
    public static final String STEP_ID_CARD = "ID_CARD";
    public static final String STEP_ID_CARD_BACK_SUBMIT = "ID_CARD_BACK_SUBMIT";
    public static final String STEP_ID_CARD_BACK_TAKE = "ID_CARD_BACK_TAKE";
    public static final String STEP_ID_CARD_FRONT_SUBMIT = "ID_CARD_FRONT_SUBMIT";
    public static final String STEP_ID_CARD_FRONT_TAKE = "ID_CARD_FRONT_TAKE";
    public static final String STEP_ID_CARD_START = "ID_CARD_START";
    public static final String STEP_PIN = "PIN";
    public static final String STEP_SELFIE_START = "SELFIE_START";
    public static final String STEP_SELFIE_SUBMIT = "SELFIE_SUBMIT";
    public static final String STEP_SELFIE_TAKE = "SELFIE_TAKE";
    public static final String STEP_TURN_HEAD = "TURN_HEAD";
    public static final String STEP_VIDEO_START = "VIDEO_START";
    public static final String STEP_VIDEO_SUBMIT = "VIDEO_SUBMIT";
    public static String VIDEO_FILENAME = "ekyc_recording";
    /**
     * The reference is final but the `HashMap` is mutable and unsynchronized, so entries can still
     * be added or removed after class loading.
     */
    public static final HashMap<String, String> LOGGING_STEP = new HashMap<>();
    /**
     * The upload timeout is four times the general one: 120000 = 4 × 30000.
     */
    public static int TIMEOUT_TIME = 30000;
    public static int TIMEOUT_UPLOAD_FILE = 120000;
    /**
     * This base frame has a width-to-height ratio of about 1.59, since 343 / 215.37 ≈ 1.593.
     */
    public static double ID_CARD_BASE_WIDTH = 343.0d;
    public static double ID_CARD_BASE_HEIGHT = 215.37d;
    /**
     * This ratio is about 1.48, since 343 / 231.89 ≈ 1.479, which is wider than the card's height
     * allows.
     */
    public static double PASSPORT_BASE_WIDTH = 343.0d;
    public static double PASSPORT_BASE_HEIGHT = 231.89d;
    public static String FRONT_ID_CARD_FILE_NAME = "front_id_card";
    public static String BACK_ID_CARD_FILE_NAME = "back_id_card";
    public static String SELFIE_FILE_NAME = "selfie";
    public static String CAMERA_TYPE_FRONT = "FRONT";
    public static String CAMERA_TYPE_BACK = "BACK";
    public static final int VIDEO_FPS = 24;
    public static final int VIDEO_BIT_RATE = 2500000;
    public static final int LANDSCAPE_90 = 90;
    public static final int LANDSCAPE_270 = 270;
    /**
     * 1152 × 2048 is a 9:16 shape, because 1152 / 2048 = 0.5625.
     */
    public static int PHOTO_WIDTH = 1152;
    public static int PHOTO_HEIGHT = 2048;
    /**
     * The card output is about 1.60:1 (1150 / 720) and the passport output about 1.48:1 (1065 /
     * 720). Both stay close to their base frame ratios above.
     */
    public static int OUTPUT_ID_CARD_IMAGE_WIDTH = 1150;
    public static int OUTPUT_ID_CARD_IMAGE_HEIGHT = 720;
    public static int OUTPUT_PASSPORT_IMAGE_WIDTH = 1065;
    public static int OUTPUT_PASSPORT_IMAGE_HEIGHT = 720;
    public static int OUTPUT_IMAGE_WIDTH = 750;
    /**
     * Together these make a 4:3 width-to-height ratio.
     */
    public static int BASE_RATIO_WIDTH = 4;
    public static int BASE_RATIO_HEIGHT = 3;
    public static final int PERMISSION_REQUEST_CODE = 1713;
    public static int ID_CARD_FRAME_TOP = 80;
    public static int TOOLBAR_HEIGHT = 70;
    public static int SELFIE_FRAME_TOP = 50;

    static {
        // Each key maps to itself, thirteen entries in all. A `get` with any other string,
        // including STEP_ID_CARD, returns null.
        LOGGING_STEP.put(STEP_SELFIE_START, STEP_SELFIE_START);
        LOGGING_STEP.put(STEP_SELFIE_TAKE, STEP_SELFIE_TAKE);
        LOGGING_STEP.put(STEP_SELFIE_SUBMIT, STEP_SELFIE_SUBMIT);
        LOGGING_STEP.put(STEP_ID_CARD_START, STEP_ID_CARD_START);
        LOGGING_STEP.put(STEP_ID_CARD_FRONT_TAKE, STEP_ID_CARD_FRONT_TAKE);
        LOGGING_STEP.put(STEP_ID_CARD_FRONT_SUBMIT, STEP_ID_CARD_FRONT_SUBMIT);
        LOGGING_STEP.put(STEP_ID_CARD_BACK_TAKE, STEP_ID_CARD_BACK_TAKE);
        LOGGING_STEP.put(STEP_ID_CARD_BACK_SUBMIT, STEP_ID_CARD_BACK_SUBMIT);
        LOGGING_STEP.put(STEP_CONFIRM_INFO, STEP_CONFIRM_INFO);
        LOGGING_STEP.put(STEP_VIDEO_START, STEP_VIDEO_START);
        LOGGING_STEP.put(STEP_TURN_HEAD, STEP_TURN_HEAD);
        LOGGING_STEP.put(STEP_PIN, STEP_PIN);
        LOGGING_STEP.put(STEP_VIDEO_SUBMIT, STEP_VIDEO_SUBMIT);
    }
}
