package com.dalvovo.ekycvideouploading.models;

/**
 * The body the server answers a check with: code 200 on success, otherwise a business error code
 * (see networks.BusinessError) and a message to show.
 */
public class AppNetworkResponse {
    private int code;
    private String errorCode;
    private String errorMessage;

    public int getCode() {
        return code;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
