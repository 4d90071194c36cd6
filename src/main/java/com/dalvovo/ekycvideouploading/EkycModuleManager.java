/*
 * Collects the eKYC session settings into a shared EkycInfo and launches EkycActivity once the
 * required fields are present. The fields are static, so values written through any manager
 * instance are visible to every other instance and to any code that reads them later. Callers
 * chain the setters, then call one of the three start methods. Each start method checks the
 * endpoint, partner code and token before it launches the activity. startLevel1 and startLevel2
 * also set the level-2 flag first.
 */
package com.dalvovo.ekycvideouploading;

import android.content.Context;
import android.content.Intent;

import com.dalvovo.ekycvideouploading.models.EkycInfo;
import com.dalvovo.ekycvideouploading.models.IdCardInfo;
import com.dalvovo.ekycvideouploading.models.VideoRecordInfo;

public class EkycModuleManager {
    /**
     * Static, so a value stays in place across later starts until a setter overwrites it.
     */
    public static EkycInfo ekycInfo;
    public static VideoRecordInfo videoRecordInfo;
    public static IdCardInfo idCardInfo;
    /**
     * A single static slot: each call to setCallbackListener replaces the earlier listener.
     */
    public static CallbackListener callbackListener;

    public interface CallbackListener {
        void onCallback(CallbackValue result);
    }

    /**
     * Every ekycInfo setter calls this first, so the setters can be chained in any order without a
     * null dereference on the first call.
     */
    public void initEkycInfoIfNeed() {
        if (ekycInfo == null) {
            ekycInfo = new EkycInfo();
        }
    }
    public EkycModuleManager setEndpoint(String endpoint) {
        initEkycInfoIfNeed();
        ekycInfo.setEndpoint(endpoint);
        return this;
    }
    public EkycModuleManager setPartnerCode(String partnerCode) {
        initEkycInfoIfNeed();
        ekycInfo.setPartnerCode(partnerCode);
        return this;
    }
    public EkycModuleManager setToken(String jwtToken) {
        initEkycInfoIfNeed();
        ekycInfo.setToken(jwtToken);
        return this;
    }

    public EkycModuleManager setSessionId(String sessionId) {
        initEkycInfoIfNeed();
        ekycInfo.setSessionId(sessionId);
        return this;
    }

    public EkycModuleManager setIdCardType(String idCardType) {
        initEkycInfoIfNeed();
        ekycInfo.setIdCardType(idCardType);
        return this;
    }

    public EkycModuleManager setCallbackListener(CallbackListener listener) {
        callbackListener = listener;
        return this;
    }

    /**
     * Unlike startLevel1 and startLevel2, this leaves the level-2 flag at whatever ekycInfo
     * already holds.
     */
    public void start(Context context) {
        // Null and empty strings are both rejected, and the null checks come first so isEmpty is
        // never called on null; sessionId and idCardType are not checked and may stay null.
        if(ekycInfo == null || ekycInfo.getEndpoint() == null || ekycInfo.getPartnerCode() == null || ekycInfo.getToken() == null || ekycInfo.getEndpoint().isEmpty() || ekycInfo.getPartnerCode().isEmpty() || ekycInfo.getToken().isEmpty()) {
            throw new IllegalArgumentException("Must provide endpoint, partnerCode and token");
        }
        Intent intent = new Intent(context, EkycActivity.class);
        // FLAG_ACTIVITY_NEW_TASK lets startActivity work when context is not an Activity, such as
        // an application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public void startLevel1(Context context) {
        if(ekycInfo == null || ekycInfo.getEndpoint() == null || ekycInfo.getPartnerCode() == null || ekycInfo.getToken() == null || ekycInfo.getEndpoint().isEmpty() || ekycInfo.getPartnerCode().isEmpty() || ekycInfo.getToken().isEmpty()) {
            throw new IllegalArgumentException("Must provide endpoint, partnerCode and token");
        }
        // The flag is set before the launch so the activity reads the chosen level.
        ekycInfo.setLevel2(false);
        Intent intent = new Intent(context, EkycActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public void startLevel2(Context context) {
        if(ekycInfo == null || ekycInfo.getEndpoint() == null || ekycInfo.getPartnerCode() == null || ekycInfo.getToken() == null || ekycInfo.getEndpoint().isEmpty() || ekycInfo.getPartnerCode().isEmpty() || ekycInfo.getToken().isEmpty()) {
            throw new IllegalArgumentException("Must provide endpoint, partnerCode and token");
        }
        ekycInfo.setLevel2(true);
        Intent intent = new Intent(context, EkycActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
