package com.dalvovo.ekycvideouploading;

/**
 * How the eKYC flow ended, reported to EkycModuleManager.CallbackListener after the activity finishes.
 */
public enum CallbackValue {
    EXITED,
    ERROR,
    FINISHED,
    INTERRUPTED
}
