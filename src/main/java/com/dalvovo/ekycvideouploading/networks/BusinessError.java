package com.dalvovo.ekycvideouploading.networks;

/**
 * The errorCode values of the server's error bodies. Each value is the constant's name; a value the
 * SDK does not know maps to UNKNOWN, so a switch on convertFromValue never sees null.
 */
public enum BusinessError {
    NETWORK_ERROR,
    INVALID_PARAM,
    MAXIMUM_ATTEMPTS_EXCEEDED,
    CUSTOMER_IN_USE,
    CUSTOMER_HAS_SESSION_IN_PROCESS,
    CUSTOMER_HAS_ACCOUNT_ALREADY,
    FIRST_ATTEMPT_FAIL,
    FACE_MATCHING_FAIL,
    FACE_DUPLICATE,
    FACE_IN_BLACK_LIST,
    /** The picture could not be read (OCR errors). */
    IMAGE_UNREADABLE,
    UNKNOWN;

    public String getValue() {
        return name();
    }

    public static BusinessError convertFromValue(String value) {
        for (BusinessError error : values()) {
            if (error.getValue().equalsIgnoreCase(value)) return error;
        }
        return UNKNOWN;
    }

    public static boolean isOCRError(String value) {
        return convertFromValue(value) == IMAGE_UNREADABLE;
    }
}
