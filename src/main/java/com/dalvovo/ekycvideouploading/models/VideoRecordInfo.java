package com.dalvovo.ekycvideouploading.models;

/**
 * The video challenge the session start returns: the side to turn the head to (one of
 * Constants.POSITION_*) and the PIN code to read aloud while recording.
 */
public class VideoRecordInfo {
    private String position;
    private String pinCode;

    public String getPosition() {
        return position;
    }

    public String getPinCode() {
        return pinCode;
    }
}
