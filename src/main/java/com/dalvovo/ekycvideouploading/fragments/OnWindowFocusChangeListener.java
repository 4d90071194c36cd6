package com.dalvovo.ekycvideouploading.fragments;

/**
 * A screen that wants EkycActivity's window focus changes.
 */
public interface OnWindowFocusChangeListener {
    void onChange(boolean hasFocus);
}
