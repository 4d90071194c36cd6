/*
 * Holds the behaviour shared by the SDK's step screens: the toolbar close button, the quit
 * confirmation, and logging of the step where the user quit. Each subclass supplies its step name,
 * an optional sub step and whether the close button shows. The two exits differ: a close tap asks
 * for confirmation through onPressClose and reports EXITED. quitWithAlert shows a message the user
 * must acknowledge and reports ERROR. Both exits queue the quit log, finish the activity, then
 * notify the module's callback listener when one is set.
 */
package com.dalvovo.ekycvideouploading.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.dalvovo.ekycvideouploading.CallbackValue;
import com.dalvovo.ekycvideouploading.Constants;
import com.dalvovo.ekycvideouploading.EkycModuleManager;
import com.dalvovo.ekycvideouploading.R;
import com.dalvovo.ekycvideouploading.models.AppNetworkResponse;
import com.dalvovo.ekycvideouploading.networks.ErrorHandler;
import com.dalvovo.ekycvideouploading.networks.RequestManager;
import com.dalvovo.ekycvideouploading.networks.RequestQueueManager;
import com.dalvovo.ekycvideouploading.volley.error.VolleyError;
import com.dalvovo.ekycvideouploading.volley.request.StringRequest;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public abstract class BaseScreenFragment extends Fragment {
    private ImageButton closeBtn;

    public void logQuitStep(String stepName, @Nullable String subStepName) {
        Map<String, String> postParams = new HashMap<>();
        // The sub step, when present, takes priority over the step name. A name with no entry in
        // LOGGING_STEP leaves quitStep null, and that null is still put in the parameters.
        String quitStep = subStepName != null ? Constants.LOGGING_STEP.get(subStepName) : Constants.LOGGING_STEP.get(stepName);

        Log.d("EkycSdk", "quitstep: "+quitStep);

        postParams.put("quitStep", quitStep);

        String url;
        // Level-2 sessions log to the v2 quit endpoint; all other sessions use the v1 one.
        if(EkycModuleManager.ekycInfo.isLevel2()) {
            url = "/api/partner/lv2/sdk/v2/session/quit";
        } else {
            url = "/api/partner/lv1/sdk/v1/session/quit";
        }

        // Method 1 (POST) with the quit step in a JSON body. The result is only logged, so the quit
        // never waits on or depends on this request.
        StringRequest request = RequestManager.createRequest(getContext(), 1, url, postParams,
                (response) -> {
                    Log.d("EkycSdk", "logQuitStepRequest response: " + response.toString());

                },
                new ErrorHandler(getContext()) {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // An error body is decoded as UTF-8 and parsed only for logging; a body that
                        // is not JSON (an HTML error page) is logged too. Nothing here changes the
                        // quit flow.
                        if (error != null && error.networkResponse != null) {
                            String responseBody;
                            try {

                                // The raw bytes of the error response are decoded as UTF-8 before
                                // parsing.
                                responseBody = new String(error.networkResponse.data, "UTF-8");
                                JsonParser jsonParser = new JsonParser();
                                JsonElement je = jsonParser.parse(responseBody);



                                Gson gson = new Gson();

                                // The mapped response is not read after this point; only the log
                                // line below follows.
                                AppNetworkResponse res = gson.fromJson(je, AppNetworkResponse.class);

                                Log.d("EkycSdk", "onErrorResponse: ");

                            } catch (UnsupportedEncodingException | JsonParseException e) {
                                e.printStackTrace();
                                Log.d("EkycSdk", "onErrorResponse: "+e.toString());

                            }
                        }
                    }

                });

        request.setShouldCache(false);
        // The request is only queued here; the caller goes on at once, without a result.
        RequestQueueManager.getInstance(getContext()).add(request);
    }

    /**
     * The stepName and subStepName arguments are logged now and sent later only if the user
     * confirms the quit.
     */
    public void onPressClose(String stepName, @Nullable String subStepName) {
        Log.d("EkycSdk", "On Press Close EkycActivity, " + stepName + ", " + (subStepName != null ? subStepName : "null"));

        new AlertDialog.Builder(getContext())
                .setTitle(R.string.notification)
                .setMessage(R.string.confirm_quit)
                // Specifying a listener allows you to take an action before dismissing the dialog.
                // The dialog is automatically dismissed when a dialog button is clicked.
                .setPositiveButton(R.string.quit, (dialog, which) -> {
                    // The log request is queued before the activity finishes. It is sent from the
                    // queue, so finishing does not cancel it from here.
                    logQuitStep(stepName, subStepName);
                    getActivity().finish();

                    // The listener is optional; with none set, the activity simply finishes.
                    if(EkycModuleManager.callbackListener != null) EkycModuleManager.callbackListener.onCallback(CallbackValue.EXITED);
                })
                .setNegativeButton(R.string.stay, (dialog, which) -> { /* Stay */ })
                .setCancelable(false)
                .create()
                .show();
    }

    /**
     * With no negative button and cancelable off, the dialog can be closed only by OK, so every
     * path out of it quits the flow.
     */
    public void quitWithAlert(int messageId) {
        Log.d("EkycSdk", "Quit With Dialog");

        new AlertDialog.Builder(getContext())
                .setTitle(R.string.notification)
                .setMessage(messageId)
                // Specifying a listener allows you to take an action before dismissing the dialog.
                // The dialog is automatically dismissed when a dialog button is clicked.
                .setPositiveButton(R.string.ok, (dialog, which) -> {
                    // The names come from the current screen's own getStepName and getSubStepName,
                    // not from arguments.
                    logQuitStep(getStepName(), getSubStepName());
                    getActivity().finish();

                    if(EkycModuleManager.callbackListener != null) EkycModuleManager.callbackListener.onCallback(CallbackValue.ERROR);
                })
                .setCancelable(false)
                .create()
                .show();
    }

    /**
     * Subclasses define the step identity used for quit logging, plus whether the close button is
     * visible.
     */
    public abstract String getStepName();
    public abstract String getSubStepName();
    public abstract boolean isShowCloseButton();

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Layouts without a toolbar close button skip all wiring below.
        closeBtn = view.findViewById(R.id.toolbarCloseBtn);

        if (closeBtn == null) {
            return;
        }

        if (!isShowCloseButton()) {
            // INVISIBLE hides the button but keeps its space in the toolbar layout.
            closeBtn.setVisibility(View.INVISIBLE);
        }

        closeBtn.setOnClickListener((v) -> {
            // The names are read at click time, so they follow the subclass's current values.
            onPressClose(getStepName(), getSubStepName());
        });
    }
}
