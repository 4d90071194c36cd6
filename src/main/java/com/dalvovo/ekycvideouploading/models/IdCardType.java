package com.dalvovo.ekycvideouploading.models;

/**
 * The document the host asks for with setIdCardType: a passport has no back side.
 */
public enum IdCardType {
    ID_CARD,
    PASSPORT
}
