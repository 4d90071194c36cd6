/*
 * Shows a verification error and chooses between retaking a capture step and leaving the flow,
 * driven by the "stepName", "errorCode" and "errorMessage" arguments. getStepName falls back to
 * the back-ID-card step when no step is given, so the retake switch and the close handling always
 * get a value. The same set of terminal error codes appears in handleGoHome and in the button
 * setup in onViewCreated; the two lists must stay identical, or the buttons shown will not match
 * what go-home does.
 */
package com.dalvovo.ekycvideouploading.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.dalvovo.ekycvideouploading.CallbackValue;
import com.dalvovo.ekycvideouploading.Constants;
import com.dalvovo.ekycvideouploading.EkycActivity;
import com.dalvovo.ekycvideouploading.EkycModuleManager;
import com.dalvovo.ekycvideouploading.R;
import com.dalvovo.ekycvideouploading.networks.BusinessError;

/**
 * Shows a verification failure. Terminal error codes end the flow, and the rest offer a retake
 * of the step that failed.
 */
public class VerifyFailedFragment extends BaseScreenFragment {

    @Override
    public String getStepName() {
        // With no "stepName" argument the back-ID-card submit step is assumed, which makes the
        // retake button open the back-card camera.
        Bundle bundle = getArguments();
        String stepName = bundle.getString("stepName");

        if (stepName == null) {
            stepName = Constants.STEP_ID_CARD_BACK_SUBMIT;
        }

        return stepName;
    }

    @Override
    public String getSubStepName() {
        return null;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ekyc_mb_verify_failed_fragment, container, false);
    }

    @Override
    public boolean isShowCloseButton() {
        return false;
    }

    private String getErrorMessage() {
        Bundle bundle = getArguments();

        String message;

        // INVALID_PARAM always shows the generic system-busy text, even when the server sent a
        // message. Other codes use the server message, or the default verify-failed text when it
        // is missing.
        if(bundle.getString("errorCode").equalsIgnoreCase(BusinessError.INVALID_PARAM.getValue())){
            message = getResources().getString(R.string.err_system_busy);
        } else {
            message = bundle.getString("errorMessage");

            if (message == null) {
                message = getResources().getString(R.string.verify_failed_message);
            }
        }

        return message;
    }

    private void handleGoHome() {
        final String errorCode = getArguments().getString("errorCode");
        // Terminal codes end the flow with an ERROR callback after finishing the activity. Any
        // other code goes through the inherited close handling for the current step.
        switch (BusinessError.convertFromValue(errorCode)) {
            case FACE_DUPLICATE:
            case FACE_MATCHING_FAIL:
            case FACE_IN_BLACK_LIST:
            case CUSTOMER_HAS_SESSION_IN_PROCESS:
            case FIRST_ATTEMPT_FAIL:
            case CUSTOMER_HAS_ACCOUNT_ALREADY:
            case CUSTOMER_IN_USE:
            case INVALID_PARAM:
                getActivity().finish();
                if (EkycModuleManager.callbackListener != null) {
                    EkycModuleManager.callbackListener.onCallback(CallbackValue.ERROR);
                }
                break;

            default:
                onPressClose(getStepName(), getSubStepName());
                break;
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final Button retakeButton = view.findViewById(R.id.retakeBtn);
        // A retake goes back to the step that failed: its camera, or a new session.
        retakeButton.setOnClickListener(v -> {
            Fragment fragment;
            switch (getStepName()) {
                case Constants.STEP_SELFIE_SUBMIT:
                    fragment = new SelfieCameraFragment();
                    break;
                case Constants.STEP_ID_CARD_BACK_SUBMIT:
                    fragment = new BackIdCardCameraFragment();
                    break;
                case Constants.STEP_SELFIE_START:
                case Constants.STEP_VIDEO_START:
                    startActivity(new Intent(getActivity(), EkycActivity.class));
                    getActivity().finish();
                    return;
                default:
                    // Any step not listed here, including the front-card step, retakes from the
                    // front ID card camera.
                    fragment = new FrontIdCardCameraFragment();
            }
            getFragmentManager().beginTransaction()
                    .replace(R.id.fragmentContainer, fragment)
                    .commit();
        });

        // There are two go-home buttons: the secondary one sits beside retake, and the primary one
        // is used when retake is hidden.
        final Button goHomeButton = view.findViewById(R.id.go_home_btn);
        goHomeButton.setOnClickListener(v -> {
            handleGoHome();
        });

        final Button goHomePrimaryButton = view.findViewById(R.id.go_home_btn_primary);
        goHomePrimaryButton.setOnClickListener(v -> {
            handleGoHome();
        });

        TextView textContent = view.findViewById(R.id.errorMessageText);
        textContent.setText(getErrorMessage());

        final String errorCode = getArguments().getString("errorCode");
        // Terminal codes leave nothing to retake, so only the primary go-home button is shown.
        // This list must match the one in handleGoHome.
        switch (BusinessError.convertFromValue(errorCode)) {
            case FACE_DUPLICATE:
            case FACE_MATCHING_FAIL:
            case FACE_IN_BLACK_LIST:
            case CUSTOMER_HAS_SESSION_IN_PROCESS:
            case FIRST_ATTEMPT_FAIL:
            case CUSTOMER_HAS_ACCOUNT_ALREADY:
            case CUSTOMER_IN_USE:
            case INVALID_PARAM:
                retakeButton.setVisibility(View.GONE);
                goHomeButton.setVisibility(View.GONE);
                goHomePrimaryButton.setVisibility(View.VISIBLE);
                break;

            default:
                break;
        }
    }
}
