/*
 * Shows the captured back image and lets the user either retake it or submit it. Submitting
 * uploads the file as a multipart request to the back-side check endpoint. When the response
 * body's code is 200, a second request fetches the person's data into EkycModuleManager.idCardInfo
 * and the screen moves on to PersonalInfoFragment. Connection, timeout and network failures of
 * either request lead to RequestFailedFragment tagged BACK_ID_CARD. Business errors quit the flow,
 * open the verify-failed screen, or show a message in errorText. When the fragment is created with
 * the argument isRetry set to true, the upload starts as soon as the view is ready.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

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

public class BackIdCardResultFragment extends BaseScreenFragment {
    private Button continueBtn;
    private Button retakeBtn;
    private SimpleDraweeView backIdCardImg;
    private TextView errorText;
    private SimpleMultiPartRequest uploadBackIdCardRequest;
    private TextView backIdCardTitle;

    @Override
    public void logQuitStep(String stepName, @Nullable String subStepName) {
        super.logQuitStep(stepName, subStepName);
    }

    @Override
    public void onPressClose(String stepName, @Nullable String subStepName) {
        super.onPressClose(stepName, subStepName);
    }

    /**
     * The bundle tags the failure screen with the BACK_ID_CARD request name. Connection, timeout
     * and network-error callbacks of both requests land here.
     */
    private void navigateToNetworkError() {
        RequestFailedFragment nextFragment = new RequestFailedFragment();
        Bundle bundle = new Bundle();
        bundle.putString("request", RequestName.BACK_ID_CARD.toString());
        nextFragment.setArguments(bundle);

        getFragmentManager()
                .beginTransaction()
                .replace(R.id.fragmentContainer, nextFragment)
                .commit();
    }

    private void getInfo() {
        Utils.showLoading(getContext());
    }

    /**
     * GONE, not INVISIBLE, so the button also gives up its layout space.
     */
    private void showContinueButton(boolean isVisible) {
        if (isVisible) {
            continueBtn.setVisibility(View.VISIBLE);
        }
        else {
            continueBtn.setVisibility(View.GONE);
        }
    }
    /**
     * Chains two requests: the upload first, then the info fetch only after a 200 upload. The
     * loading indicator is shown once after the upload is queued. It is hidden on the info success
     * path and on a non-200 upload body.
     */
    private void handleContinue() {
        // Read once and captured by the callbacks below, so a path changed later in ekycInfo does
        // not affect this upload.
        final String backIdCardFilePath = EkycModuleManager.ekycInfo.getBackIdCardFilePath();

        uploadBackIdCardRequest = RequestManager.createMultipartRequest(getContext(),
                "/api/partner/lv1/sdk/v1/session/check/id-card-back",
                (response) -> {
                    Log.d("EkycSdk", "Upload backIdCard Reponse: " + response.toString());
                    // The response is parsed as generic JSON and then mapped to
                    // AppNetworkResponse. The decision rests on the code field inside the body.
                    String responseString = response.toString();
                    JsonParser jsonParser = new JsonParser();
                    JsonElement je = jsonParser.parse(responseString);
                    Gson gson = new Gson();
                    AppNetworkResponse res = gson.fromJson(je, AppNetworkResponse.class);
                    int statusCode = res.getCode();
                    if (statusCode == 200) {
                        Log.d("EkycSdk", "Upload back id card ok");
                        // Making the button visible again undoes an earlier error that hid it,
                        // while the info request is still pending.
                        showContinueButton(true);

                        //store local path of back id card image
                        EkycModuleManager.ekycInfo.setBackIdCardFilePath(backIdCardFilePath);

                        // get person information
                        StringRequest getInfoRequest = RequestManager.createRequest(getContext(), 0, "/api/partner/lv1/sdk/v1/session/check/info", null,
                                (infoResponse) -> {
                                    //hide loading
                                    Utils.hideLoading();

                                    Log.d("EkycSdk", "Info Reponse: " + infoResponse.toString());
                                    String infoResponseString = infoResponse.toString();
                                    // Reuses the parser and Gson instance from the upload
                                    // callback.
                                    JsonElement infoJsonElement = jsonParser.parse(infoResponseString);

                                    // Stored in shared static state so the next screen can read
                                    // the person's data.
                                    EkycModuleManager.idCardInfo = gson.fromJson(infoJsonElement, IdCardInfo.class);

                                    PersonalInfoFragment nextFragment = new PersonalInfoFragment();
                                    getFragmentManager()
                                            .beginTransaction()
                                            .replace(R.id.fragmentContainer, nextFragment)
                                            .commit();


                                }, new ErrorHandler(getContext()) {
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
                            public void onError(AppNetworkResponse error) {
                                Log.d("EkycSdk", "onError: "+error.getCode()+"_"+error.getErrorCode());

                                // The three face errors go to the verify-failed screen with this
                                // step's name. The early return keeps errorText unchanged.
                                if(error.getErrorCode().equalsIgnoreCase(BusinessError.FACE_MATCHING_FAIL.getValue())
                                        || error.getErrorCode().equalsIgnoreCase(BusinessError.FACE_DUPLICATE.getValue())
                                        || error.getErrorCode().equalsIgnoreCase(BusinessError.FACE_IN_BLACK_LIST.getValue())){
                                    Utils.goToVerifyFailed(getFragmentManager(), error, getStepName());

                                    return;
                                }

                                // A null or empty server message is replaced by the generic server
                                // error string.
                                String errorMessage = error.getErrorMessage();
                                if(errorMessage == null || errorMessage.isEmpty()){
                                    errorMessage = getContext().getResources().getString(R.string.server_error);
                                }

                                errorText.setText(errorMessage);


                            }

                        });

                        // Caching is disabled so every info fetch reaches the server.
                        getInfoRequest.setShouldCache(false);
                        RequestQueueManager.getInstance(getContext()).add(getInfoRequest);

                    } else {
                        // A parsed body with any code other than 200 gets only the generic
                        // message. The continue button stays visible, so the user can submit
                        // again.
                        Utils.hideLoading();
                        errorText.setText(getResources().getString(R.string.server_error));
                    }
                }, new ErrorHandler(getContext()) {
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
            public void onError(AppNetworkResponse error) {
                Log.d("EkycSdk", "onError BackIDcard: "+error.getCode()+"_"+error.getErrorCode());

                // Too many attempts ends the whole flow through quitWithAlert, which logs the quit
                // step and finishes the activity with an ERROR callback.
                if(error.getErrorCode().equalsIgnoreCase(BusinessError.MAXIMUM_ATTEMPTS_EXCEEDED.getValue())){
                    quitWithAlert(R.string.err_maximum_attempts_exceeded);

                    return;
                } else if(BusinessError.isOCRError(error.getErrorCode())) {
                    Utils.goToVerifyFailed(getFragmentManager(), error, getStepName());

                    return;
                }

                // Any other business error hides continue, which leaves retake as the way forward.
                showContinueButton(false);

                String errorMessage = error.getErrorMessage();
                if(errorMessage == null || errorMessage.isEmpty()){
                    errorMessage = getContext().getResources().getString(R.string.server_error);
                }

                errorText.setText(errorMessage);
            }

        }
        );
        // The file goes out under the form field name idCardBack.
        uploadBackIdCardRequest.addFile("idCardBack", backIdCardFilePath);
        uploadBackIdCardRequest.setOnProgressListener((long transferredBytes, long totalSize) -> {

        });

        // Caching is disabled so every submission is actually sent.
        uploadBackIdCardRequest.setShouldCache(false);
        RequestQueueManager.getInstance(getContext()).add(uploadBackIdCardRequest);

        // Loading is shown right after queueing; the callbacks above are the places that hide it.
        Utils.showLoading(getContext());
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        errorText = view.findViewById(R.id.errorText);
        backIdCardTitle = view.findViewById(R.id.backIdCardTitle);
        String idCardType = EkycModuleManager.ekycInfo.getIdCardType();
        if(idCardType.equalsIgnoreCase(IdCardType.PASSPORT.toString())) {
            backIdCardTitle.setText(getContext().getResources().getString(R.string.back_passport_title));
        } else {
            backIdCardTitle.setText(getContext().getResources().getString(R.string.back_id_card_title));
        }

        // handle back id card image
        final String backIdCardFilePath = EkycModuleManager.ekycInfo.getBackIdCardFilePath();
        // The path comes from the camera screen through ekycInfo; it must be non-null here or the
        // File constructor throws.
        File backIdCardFile = new File(backIdCardFilePath);
        Uri backIdCardUri = Uri.fromFile(backIdCardFile);

        backIdCardImg = view.findViewById(R.id.backIdCardImg);

        backIdCardImg.setOnClickListener((v) -> {
            // The viewer receives the raw file path, not the Uri.
            Intent i = new Intent(getActivity(), ImageViewerActivity.class);
            i.putExtra("imagePath", backIdCardFilePath);
            startActivity(i);
        });

        ImagePipeline imagePipeline = Fresco.getImagePipeline();
        // Evicting this Uri keeps Fresco from showing an image it decoded earlier for the same
        // Uri. clearCaches then empties Fresco's other cached images as well.
        imagePipeline.evictFromCache(backIdCardUri);
        imagePipeline.clearCaches();

        backIdCardImg.setImageURI(backIdCardUri);

        continueBtn = view.findViewById(R.id.continueBtn);
        retakeBtn = view.findViewById(R.id.retakeBtn);

        continueBtn.setOnClickListener((v) -> {
            handleContinue();
        });

        // Retake opens a new camera fragment, whose capture flag starts false.
        retakeBtn.setOnClickListener((v) -> {
            BackIdCardCameraFragment nextFragment = new BackIdCardCameraFragment();

            getFragmentManager()
                    .beginTransaction()
                    .replace(R.id.fragmentContainer, nextFragment)
                    .commit();
        });

        // A missing bundle or a false isRetry leaves the upload waiting for a tap on continue.
        Bundle arguments = this.getArguments();
        if (arguments != null) {
            boolean isRetry = arguments.getBoolean("isRetry");
            if (isRetry) {
                handleContinue();
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ekyc_mb_back_id_card_result, container, false);
    }

    @Override
    public String getStepName() {
        // Returned to the base class, which uses it to look up the quit step logged when the user
        // closes this screen.
        return Constants.STEP_ID_CARD_BACK_SUBMIT;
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
