/*
 * Shows the captured front image and lets the user either retake it or send it for checking.
 * onViewCreated clears Fresco's cache for the stored file and displays it; tapping the image opens
 * it in ImageViewerActivity. handleContinue uploads the file as multipart. After a successful
 * upload, a passport goes on to a second request that fetches the document info and opens
 * PersonalInfoFragment, while an ID card goes to BackIdCardCameraFragment. Connection failures
 * lead to RequestFailedFragment, and an isRetry argument makes the screen resend as soon as it is
 * created.
 */
package com.dalvovo.ekycvideouploading.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.dalvovo.ekycvideouploading.Constants;
import com.dalvovo.ekycvideouploading.EkycModuleManager;
import com.dalvovo.ekycvideouploading.ImageViewerActivity;
import com.dalvovo.ekycvideouploading.R;
import com.dalvovo.ekycvideouploading.models.AppNetworkResponse;
import com.dalvovo.ekycvideouploading.models.IdCardInfo;
import com.dalvovo.ekycvideouploading.models.IdCardType;
import com.dalvovo.ekycvideouploading.models.RequestName;
import com.dalvovo.ekycvideouploading.networks.BusinessError;
import com.dalvovo.ekycvideouploading.networks.ErrorHandler;
import com.dalvovo.ekycvideouploading.networks.RequestManager;
import com.dalvovo.ekycvideouploading.networks.RequestQueueManager;
import com.dalvovo.ekycvideouploading.utils.Utils;
import com.dalvovo.ekycvideouploading.volley.request.SimpleMultiPartRequest;
import com.dalvovo.ekycvideouploading.volley.request.StringRequest;

import java.io.File;

public class FrontIdCardResultFragment extends BaseScreenFragment {

    private SimpleDraweeView frontIdCardImg;
    private Button continueBtn;
    private TextView frontIdCardTitle;
    private TextView errorText;
    private Button retakeBtn;
    /**
     * Holds the request built by the most recent handleContinue call.
     */
    private SimpleMultiPartRequest uploadFrontIdCardRequest;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ekyc_mb_front_id_card_result, container, false);
    }

    @Override
    public void logQuitStep(String step, String subStep){
        super.logQuitStep(step, subStep);
    }

    @Override
    public void onPressClose(String step, String subStep){
        super.onPressClose(step, subStep);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        errorText = view.findViewById(R.id.errorText);
        frontIdCardTitle = view.findViewById(R.id.fontIdCardTitle);
        // The title follows the same passport-or-ID-card rule as the camera screen, ignoring case.
        if (EkycModuleManager.ekycInfo.getIdCardType().equalsIgnoreCase(IdCardType.PASSPORT.toString())) {
            frontIdCardTitle.setText(getContext().getResources().getString(R.string.front_passport_title));
        } else {
            frontIdCardTitle.setText(getContext().getResources().getString(R.string.font_id_card_title));
        }


        // This is the path saved by the camera screen's OnPhotoReady callback; handleContinue
        // reads it again from ekycInfo when it uploads.
        String filePath = EkycModuleManager.ekycInfo.getFrontIdCardFilePath();

        //Clear image previously cache
        ImagePipeline imagePipeline = Fresco.getImagePipeline();
        Uri uri = Uri.fromFile(new File(filePath));
        // The camera screen always captures with the fixed name FRONT_ID_CARD_FILE_NAME, so a
        // retake can reuse the same URI. Evicting it and clearing the caches makes Fresco load the
        // new file instead of an earlier image.
        imagePipeline.evictFromCache(uri);
        imagePipeline.clearCaches();


        frontIdCardImg = view.findViewById(R.id.frontIdCardImg);
        frontIdCardImg.setOnClickListener(v -> {
            Intent intent =  new Intent(getActivity(), ImageViewerActivity.class);
            // The viewer receives the local file path under the extra key imagePath.
            intent.putExtra("imagePath", filePath);
            startActivity(intent);
        });

        frontIdCardImg.setImageURI(uri);

        continueBtn = view.findViewById(R.id.continueBtn);

        retakeBtn = view.findViewById(R.id.retakeBtn);

        continueBtn.setOnClickListener(v -> {
            handleContinue();
        });

        retakeBtn.setOnClickListener(v -> {
            // Retake swaps in a fresh camera fragment, whose shutter flag starts false.
            FrontIdCardCameraFragment frontIdCardCameraFragment = new FrontIdCardCameraFragment();
            getFragmentManager().beginTransaction().replace(R.id.fragmentContainer, frontIdCardCameraFragment).commit();
        });

        // If the screen is created with isRetry set to true, the upload starts at once without a
        // tap; a missing bundle or key reads as false and the screen waits for Continue.
        Bundle bundle = getArguments();

        if (bundle != null) {
            if (bundle.getBoolean("isRetry")) {
                handleContinue();
            }
        }

    }

    private void navigateToNetworkError() {
        // Replaces this screen with RequestFailedFragment and tells it which request failed by
        // putting the FRONT_ID_CARD name under the key request.
        RequestFailedFragment requestFailedFragment = new RequestFailedFragment();
        Bundle bundle = new Bundle();
        bundle.putString("request", RequestName.FRONT_ID_CARD.toString());
        requestFailedFragment.setArguments(bundle);
        getFragmentManager().beginTransaction().replace(R.id.fragmentContainer, requestFailedFragment).commit();
    }

    private void showContinueButton(boolean isVisible) {
        if (isVisible) {
            // GONE rather than INVISIBLE, so the hidden button also gives up its layout space.
            continueBtn.setVisibility(View.VISIBLE);
        } else {
            continueBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Uploads the front image to the id-card-front check as multipart field "idCardFront".
     * Utils.hideLoading is called here on the success paths that move to another screen and when
     * the body's code is not 200; ErrorHandler hides it on a failed request.
     */
    private void handleContinue() {
        // Both values are read when the call starts and captured by the listeners below, so each
        // response uses the path and type that were current when it was sent.
        String filePath = EkycModuleManager.ekycInfo.getFrontIdCardFilePath();
        String idCardType = EkycModuleManager.ekycInfo.getIdCardType();
        // The response listener turns the body into a JsonElement and then into
        // AppNetworkResponse; only a code of 200 counts as accepted.
        uploadFrontIdCardRequest = RequestManager.createMultipartRequest(
                getContext(),
                "/api/partner/lv1/sdk/v1/session/check/id-card-front",
                response -> {
                    Log.d(Constants.LOG_TAG, "Upload fronIdCard Reponse: " + response.toString());
                    String jsonResponse = response.toString();
                    JsonParser jsonParser = new JsonParser();
                    JsonElement jsonElement = jsonParser.parse(jsonResponse);
                    Gson gson = new Gson();
                    AppNetworkResponse appResponse = gson.fromJson(jsonElement, AppNetworkResponse.class);
                    if (appResponse.getCode() == 200) {
                        showContinueButton(true);
                        // The path is written back to ekycInfo before moving on to the next
                        // screen.
                        EkycModuleManager.ekycInfo.setFrontIdCardFilePath(filePath);
                        if (idCardType.equalsIgnoreCase(IdCardType.PASSPORT.toString())) {
                            // A passport has no back side to photograph, so the flow asks the
                            // check/info endpoint for the document data before the personal info
                            // screen.
                            StringRequest getInfoRequest = RequestManager.createRequest(
                                    getContext(),
                                    0,
                                    "/api/partner/lv1/sdk/v1/session/check/info",
                                    null,
                                    infoResponse -> {
                                        // The loading indicator shown when the upload started
                                        // stays up through this second request and comes down only
                                        // when its response arrives.
                                        Utils.hideLoading();
                                        Log.d(Constants.LOG_TAG, "Info Reponse: " + infoResponse.toString());
                                        String infoJsonResponse = infoResponse.toString();
                                        JsonElement infoJsonElement = jsonParser.parse(infoJsonResponse);
                                        // The parsed info goes into the shared
                                        // EkycModuleManager.idCardInfo before PersonalInfoFragment
                                        // replaces this screen.
                                        EkycModuleManager.idCardInfo = gson.fromJson(infoJsonElement, IdCardInfo.class);
                                        PersonalInfoFragment personalInfoFragment = new PersonalInfoFragment();
                                        getFragmentManager().beginTransaction().replace(R.id.fragmentContainer, personalInfoFragment).commit();
                                    },
                                    new ErrorHandler(getContext()){

                                        @Override
                                        public void onNoConnection() {
                                            navigateToNetworkError();
                                        }

                                        @Override
                                        public void onConnectionTimeout() {
                                            navigateToNetworkError();
                                        }

                                        @Override
                                        public void onNetworkError() {
                                            navigateToNetworkError();
                                        }

                                        @Override
                                        public void onError(AppNetworkResponse appNetworkResponse) {
                                            Log.d(Constants.LOG_TAG, "onError: " + appNetworkResponse.getCode() + "_"+ appNetworkResponse.getErrorCode());
                                            // A face-matching failure, duplicate face or
                                            // blacklisted face goes to the verify-failed screen
                                            // with this step's name. Any other code shows the
                                            // server's message in errorText, or the generic server
                                            // error string when that message is null or empty.
                                            if (appNetworkResponse.getErrorCode().equalsIgnoreCase(BusinessError.FACE_MATCHING_FAIL.getValue())
                                                    || appNetworkResponse.getErrorCode().equalsIgnoreCase(BusinessError.FACE_DUPLICATE.getValue())
                                                    || appNetworkResponse.getErrorCode().equalsIgnoreCase(BusinessError.FACE_IN_BLACK_LIST.getValue())) {
                                                Utils.goToVerifyFailed(getFragmentManager(), appNetworkResponse, getStepName());
                                            } else {
                                                String message;
                                                if (appNetworkResponse.getErrorMessage() != null && !appNetworkResponse.getErrorMessage().isEmpty()) {
                                                    message = appNetworkResponse.getErrorMessage();
                                                } else {
                                                    message = getContext().getResources().getString(R.string.server_error);
                                                }
                                                errorText.setText(message);
                                            }
                                        }

                                    }
                            );
                            // Caching is off, so every call reaches the server rather than reusing
                            // a stored response.
                            getInfoRequest.setShouldCache(false);
                            RequestQueueManager.getInstance(getContext()).add(getInfoRequest);
                        } else {
                            // For an ID card the flow moves straight on to photographing the back
                            // side.
                            Utils.hideLoading();
                            BackIdCardCameraFragment backIdCardCameraFragment = new BackIdCardCameraFragment();
                            getFragmentManager().beginTransaction().replace(R.id.fragmentContainer, backIdCardCameraFragment).commit();
                        }
                    }
                    else {
                        // A reply with a body code other than 200 shows the generic server error
                        // and leaves the continue button as it was.
                        Utils.hideLoading();
                        errorText.setText(getContext().getResources().getString(R.string.server_error));
                    }
                },
                new ErrorHandler(getContext()){

                    @Override
                    public void onNoConnection() {
                        navigateToNetworkError();
                    }

                    @Override
                    public void onConnectionTimeout() {
                        navigateToNetworkError();
                    }

                    @Override
                    public void onNetworkError() {
                        navigateToNetworkError();
                    }

                    @Override
                    public void onError(AppNetworkResponse appNetworkResponse) {
                        Log.d(Constants.LOG_TAG, "onError: " + appNetworkResponse.getCode() + "_"+ appNetworkResponse.getErrorCode());
                        // Exceeding the maximum number of attempts ends the flow with an alert.
                        // OCR errors, as judged by BusinessError.isOCRError, go to the
                        // verify-failed screen. Any other error hides Continue and shows the
                        // message, which leaves Retake as the only way forward.
                        if (appNetworkResponse.getErrorCode().equalsIgnoreCase(BusinessError.MAXIMUM_ATTEMPTS_EXCEEDED.getValue())) {
                            quitWithAlert(R.string.err_maximum_attempts_exceeded);

                        } else if (BusinessError.isOCRError(appNetworkResponse.getErrorCode())) {
                            Utils.goToVerifyFailed(getFragmentManager(), appNetworkResponse, getStepName());

                        } else {
                            showContinueButton(false);
                            String message;
                            if (appNetworkResponse.getErrorMessage() != null && !appNetworkResponse.getErrorMessage().isEmpty()) {
                                message = appNetworkResponse.getErrorMessage();
                            } else {
                                message = getContext().getResources().getString(R.string.server_error);
                            }
                            errorText.setText(message);
                        }

                    }

                }
        );
        // The captured image is attached under the multipart field name idCardFront before the
        // request is queued.
        uploadFrontIdCardRequest.addFile("idCardFront", filePath);
        uploadFrontIdCardRequest.setOnProgressListener((bytesLoaded, bytesTotal) -> {

        });
        uploadFrontIdCardRequest.setShouldCache(false);
        RequestQueueManager.getInstance(getContext()).add(uploadFrontIdCardRequest);
        // Shown right after queueing; the hideLoading calls in the listeners above, or
        // ErrorHandler on a failed request, take it down.
        Utils.showLoading(getContext());
    }


    @Override
    public String getStepName() {
        // This step name is also what both error paths pass to Utils.goToVerifyFailed.
        return Constants.STEP_ID_CARD_FRONT_SUBMIT;
    }

    @Override
    public String getSubStepName() {
        return null;
    }

    @Override
    public boolean isShowCloseButton() {
        return true;
    }
}
