/* Stand-in for the FaceTec SDK (com.facetec.sdk, not served by any registry): only the members the TrueID SDK calls. */
package com.facetec.sdk;

public enum FaceTecAuditTrailType {
    DISABLED, FULL_RESOLUTION, HEIGHT_640
}
