package com.dalvovo.ekycvideouploading.models;

/**
 * The request RequestFailedFragment sends again on retry.
 */
public enum RequestName {
    SELFIE,
    FRONT_ID_CARD,
    BACK_ID_CARD,
    PERSONAL_INFO
}
