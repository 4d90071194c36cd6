/* Stand-in for the FaceTec SDK (com.facetec.sdk, not served by any registry): only the members the TrueID SDK calls. */
package com.facetec.sdk;

public final class FaceTecSessionResult {
    private final FaceTecSessionStatus status;
    private final String faceScan;
    private final String[] auditTrailCompressedBase64;
    private final String sessionId;

    public FaceTecSessionResult(FaceTecSessionStatus status, String faceScan, String[] auditTrailCompressedBase64, String sessionId) {
        this.status = status;
        this.faceScan = faceScan;
        this.auditTrailCompressedBase64 = auditTrailCompressedBase64;
        this.sessionId = sessionId;
    }

    public FaceTecSessionStatus getStatus() { return status; }
    public String getFaceScan() { return faceScan; }
    public String[] getAuditTrailCompressedBase64() { return auditTrailCompressedBase64; }
    public String getSessionId() { return sessionId; }
}
