/*
 * Plain holder with getters and setters and no checks. It keeps the connection settings (endpoint,
 * partnerCode, token, sessionId), the document choice, the level2 flag and the three captured
 * picture paths. Every field starts null or false except idCardType. Setters accept any value,
 * including null, and nothing here ties the picture paths to the document type.
 */
package com.dalvovo.ekycvideouploading.models;

/**
 * The configuration set through EkycModuleManager, and the paths of the pictures taken in this run.
 */
public class EkycInfo {
    private String endpoint;
    private String partnerCode;
    private String token;
    private String sessionId;
    /**
     * Kept as the enum's name string, "ID_CARD", rather than the enum itself.
     */
    private String idCardType = IdCardType.ID_CARD.toString();
    private boolean level2;
    /**
     * The three paths start null and stay so until their setters run; with a passport there is no
     * back side to set.
     */
    private String frontIdCardFilePath;
    private String backIdCardFilePath;
    private String selfieFilePath;

    public String getEndpoint() {
        return endpoint;
    }

    public void setEndpoint(String endpoint) {
        this.endpoint = endpoint;
    }

    public String getPartnerCode() {
        return partnerCode;
    }

    public void setPartnerCode(String partnerCode) {
        this.partnerCode = partnerCode;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getIdCardType() {
        return idCardType;
    }

    /**
     * Any string is stored; nothing checks it against the IdCardType names.
     */
    public void setIdCardType(String idCardType) {
        this.idCardType = idCardType;
    }

    public boolean isLevel2() {
        return level2;
    }

    public void setLevel2(boolean level2) {
        this.level2 = level2;
    }

    public String getFrontIdCardFilePath() {
        return frontIdCardFilePath;
    }

    public void setFrontIdCardFilePath(String frontIdCardFilePath) {
        this.frontIdCardFilePath = frontIdCardFilePath;
    }

    public String getBackIdCardFilePath() {
        return backIdCardFilePath;
    }

    public void setBackIdCardFilePath(String backIdCardFilePath) {
        this.backIdCardFilePath = backIdCardFilePath;
    }

    public String getSelfieFilePath() {
        return selfieFilePath;
    }

    public void setSelfieFilePath(String selfieFilePath) {
        this.selfieFilePath = selfieFilePath;
    }
}
