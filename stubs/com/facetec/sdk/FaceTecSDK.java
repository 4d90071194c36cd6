/* Stand-in for the FaceTec SDK (com.facetec.sdk, not served by any registry): only the members the TrueID SDK calls. */
package com.facetec.sdk;

import android.content.Context;

public final class FaceTecSDK {
    private static FaceTecSDKStatus status = FaceTecSDKStatus.NEVER_INITIALIZED;
    static FaceTecCustomization customization = new FaceTecCustomization();

    public abstract static class InitializeCallback {
        public abstract void onCompletion(boolean successful);
    }

    /**
     * The production key is FaceTec's licence: this stand-in holds no licence to check it against,
     * so it accepts none and reports the initialization as failed.
     */
    public static void initializeInProductionMode(Context context, String productionKey, String deviceKeyIdentifier,
                                                  String publicFaceScanEncryptionKey, InitializeCallback callback) {
        status = FaceTecSDKStatus.INVALID_PRODUCTION_KEY;
        callback.onCompletion(false);
    }

    public static FaceTecSDKStatus getStatus(Context context) {
        return status;
    }

    public static void setCustomization(FaceTecCustomization c) {
        customization = c;
    }

    public static void setDynamicDimmingCustomization(FaceTecCustomization c) {
    }

    public static void setLowLightCustomization(FaceTecCustomization c) {
    }

    public static void setAuditTrailType(FaceTecAuditTrailType type) {
    }

    public static String createFaceTecAPIUserAgentString(String sessionId) {
        return "facetec|sdk|android|stand-in|" + sessionId;
    }
}
