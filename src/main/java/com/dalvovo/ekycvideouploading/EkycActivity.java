/*
 * Hosts the eKYC flow's fragments and opens a server session for it. `onCreate` initializes Fresco
 * once and sets the window flags. It then adds the first guide screen into `fragmentContainer` and
 * starts the session request. `EkycModuleManager.ekycInfo` must be non-null before `onCreate`
 * runs, because both the screen choice and the session URL call `isLevel2()` on it. On success,
 * the session response replaces the static `EkycModuleManager.videoRecordInfo`, where other code
 * can read it. Window focus changes are forwarded to whichever fragment is current, and the back
 * key is only logged.
 */
package com.dalvovo.ekycvideouploading;

import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.dalvovo.ekycvideouploading.fragments.BaseScreenFragment;
import com.dalvovo.ekycvideouploading.fragments.GuideFragment;
import com.dalvovo.ekycvideouploading.fragments.GuideSelfieFragment;
import com.dalvovo.ekycvideouploading.fragments.OnWindowFocusChangeListener;
import com.dalvovo.ekycvideouploading.models.AppNetworkResponse;
import com.dalvovo.ekycvideouploading.models.VideoRecordInfo;
import com.dalvovo.ekycvideouploading.networks.ErrorHandler;
import com.dalvovo.ekycvideouploading.networks.RequestManager;
import com.dalvovo.ekycvideouploading.networks.RequestQueueManager;
import com.dalvovo.ekycvideouploading.utils.Utils;
import com.dalvovo.ekycvideouploading.volley.request.StringRequest;

import java.util.HashMap;
import java.util.Map;

public class EkycActivity extends AppCompatActivity {
    private VideoRecordInfo videoRecordInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Window window;
        super.onCreate(savedInstanceState);
        // The guard makes a recreated activity skip Fresco setup when it has already been done.
        if (!Fresco.hasBeenInitialized()) {
            Fresco.initialize(this);
        }
        // This is true when the device has a permanent menu key. If that key or a back key
        // exists, the window goes full screen.
        boolean hasMenuKey = ViewConfiguration.get(this).hasPermanentMenuKey();
        boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
        if (!hasMenuKey && !hasBackKey) {
            window = getWindow();
        } else {
            window = getWindow();
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        // The display stays on while this activity is visible.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.ekyc_mb_activity_ekyc);
        // Level 2 starts with `GuideFragment`, and every other level starts with
        // `GuideSelfieFragment`.
        BaseScreenFragment nextScreen = EkycModuleManager.ekycInfo.isLevel2() ? new GuideFragment() : new GuideSelfieFragment();
        getSupportFragmentManager().beginTransaction().add(R.id.fragmentContainer, nextScreen).commit();
        // `commit()` is asynchronous, so the session request is sent while the first fragment is
        // still being attached.
        startSession();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
        // `instanceof` is false for null, so nothing is forwarded while the container holds no
        // fragment.
        if (fragment instanceof OnWindowFocusChangeListener) {
            ((OnWindowFocusChangeListener) fragment).onChange(hasFocus);
        }
    }

    /**
     * Shows the loading indicator and sends the device description to a session-start endpoint
     * chosen by level. It stores the parsed reply or hands a non-null error to the verify-failed
     * screen.
     */
    private void startSession() {
        Utils.showLoading(this);
        Map<String, String> params = new HashMap<>();
        params.put("platform", "ANDROID");
        params.put("osVersion", Build.VERSION.RELEASE);
        params.put("sdkVersion", "1.2.3");
        params.put("deviceModel", Build.MANUFACTURER + "-" + Build.MODEL);
        // The level decides both the API path prefix and the version segment in it.
        String url = EkycModuleManager.ekycInfo.isLevel2() ? "/api/partner/lv2/sdk/v2/session/start" : "/api/partner/lv1/sdk/v1/session/start";
        StringRequest request = RequestManager.createRequest(this, 1, url, params, response -> {
            Utils.hideLoading();
            Log.d(Constants.LOG_TAG, "Reponse: " + response.toString());
            // The raw response text is parsed into a JSON tree first, and Gson then maps that tree
            // onto `VideoRecordInfo`.
            String json = response.toString();
            JsonParser parser = new JsonParser();
            JsonElement element = parser.parse(json);
            // Each successful start overwrites any earlier session info held in this static field.
            EkycModuleManager.videoRecordInfo = new Gson().fromJson(element, VideoRecordInfo.class);
        }, new ErrorHandler(this) {
            @Override
            public void onError(AppNetworkResponse response) {
                // A null error response leads to no navigation here. Otherwise the failure is
                // tagged with the first step of the chosen flow.
                if (response != null) {
                    String stepName;
                    if (EkycModuleManager.ekycInfo.isLevel2()) {
                        stepName = Constants.STEP_VIDEO_START;
                    } else {
                        stepName = Constants.STEP_SELFIE_START;
                    }
                    Utils.goToVerifyFailed(getSupportFragmentManager(), response, stepName);
                }
            }
        });
        // Caching is turned off for this request so that every session start gets a fresh reply.
        request.setShouldCache(false);
        RequestQueueManager.getInstance(this).add(request);
    }

    @Override
    public void onBackPressed() {
        // `super` is not called, so the back key neither finishes the activity nor pops the
        // fragment back stack.
        Log.d(Constants.LOG_TAG, "Back pressed");
    }
}
