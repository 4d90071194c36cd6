/* Stand-in for the FaceTec SDK (com.facetec.sdk, not served by any registry): only the members the TrueID SDK calls. */
package com.facetec.sdk;

import android.app.Activity;

public final class FaceTecSessionActivity {
    /**
     * A session scans the user's face with the licensed SDK. The stand-in SDK never passes its
     * licence check, so a session ends at once, with no face scan, as one that could not start.
     */
    public static void createAndLaunchSession(Activity activity, FaceTecFaceScanProcessor processor, String sessionToken) {
        FaceTecSessionResult result = new FaceTecSessionResult(FaceTecSessionStatus.UNKNOWN_INTERNAL_ERROR, null, null, null);
        processor.processSessionWhileFaceTecSDKWaits(result, new FaceTecFaceScanResultCallback() {
            @Override public void succeed() { }
            @Override public void cancel() { }
        });
    }
}
