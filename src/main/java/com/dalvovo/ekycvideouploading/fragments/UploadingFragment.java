/*
 * Uploads the recorded video and its step-timing data as one multipart request, shows the upload
 * percentage, and then routes the flow by the outcome. The request is built and queued in
 * onViewCreated from the "videoPath" and "recordStepTime" arguments. Progress callbacks pass
 * through a main-looper Handler into the label. Success finishes the activity; failures open an
 * error screen or a dialog. The isDestroyed flag and cancelRequest are shared by the close button
 * and onDestroy, so late responses and progress messages are dropped once the screen is leaving.
 */
package com.dalvovo.ekycvideouploading.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.dalvovo.ekycvideouploading.CallbackValue;
import com.dalvovo.ekycvideouploading.Constants;
import com.dalvovo.ekycvideouploading.EkycModuleManager;
import com.dalvovo.ekycvideouploading.R;
import com.dalvovo.ekycvideouploading.models.AppNetworkResponse;
import com.dalvovo.ekycvideouploading.networks.BusinessError;
import com.dalvovo.ekycvideouploading.networks.ErrorHandler;
import com.dalvovo.ekycvideouploading.networks.RequestManager;
import com.dalvovo.ekycvideouploading.networks.RequestQueueManager;
import com.dalvovo.ekycvideouploading.volley.request.SimpleMultiPartRequest;

import java.io.File;

public class UploadingFragment extends BaseScreenFragment {

    private Handler handler;

    private TextView uploadingText;

    /**
     * Held so cancelRequest can cancel the in-flight upload; set to null once cancelled, so a
     * second cancel does nothing.
     */
    private SimpleMultiPartRequest uploadVideoRequest;

    /**
     * Last percentage sent to the label. It starts at -1 so that the first report, even 0, differs
     * and gets shown.
     */
    private int percent = -1;

    /**
     * Set by cancelRequest and checked by the progress Handler, so queued progress messages are
     * ignored after close or destroy.
     */
    private boolean isDestroyed;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Fresco has to be set up before onViewCreated builds its drawee controller for the
        // animated uploading image.
        Fresco.initialize(context);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ekyc_mb_uploading_fragment, container, false);
    }

    @Override
    public String getStepName() {
        return Constants.STEP_VIDEO_SUBMIT;
    }

    @Override
    public String getSubStepName() {
        return null;
    }

    /**
     * Hands the failure to UploadFailedFragment with the original video path and step time, so
     * that screen has what it needs to resubmit the same recording.
     */
    private void navigateToErrorScreen(String errorCode, String videoPath, String recordStepTime, String errorMessage) {
        UploadFailedFragment fragment = new UploadFailedFragment();

        Bundle bundle = new Bundle();
        bundle.putString("errorCode", errorCode);
        bundle.putString("videoPath", videoPath);
        bundle.putString("recordStepTime", recordStepTime);
        bundle.putString("errorMessage", errorMessage);
        fragment.setArguments(bundle);

        getFragmentManager().beginTransaction()
                .replace(R.id.fragmentContainer, fragment)
                .commit();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        uploadingText = view.findViewById(R.id.uploadingText);

        SimpleDraweeView simpleDraweeView = view.findViewById(R.id.uploadingImg);

        ImageRequest request = ImageRequestBuilder.newBuilderWithResourceId(R.drawable.ekyc_mb_uploading)
                .build();
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setUri(request.getSourceUri())
                .setAutoPlayAnimations(true)
                .build();
        simpleDraweeView.setController(controller);

        // Progress callbacks only post messages here, so the label is updated on the main thread
        // whatever thread reports the transfer.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // getContext() may already be null after the fragment is torn down, so stale
                // messages are dropped before it is used.
                if (isDestroyed) {
                    return;
                }

                if (msg.what == Constants.MESSAGE_UPLOADING_PROGRESS) {
                    String localPercent = msg.obj.toString();
                    String val = getContext().getResources().getString(R.string.uploading) + " " + localPercent + "%";
                    uploadingText.setText(val);
                }
            }
        };

        Bundle bundle = getArguments();
        final String videoPath = bundle.getString("videoPath");
        final String recordStepTime = bundle.getString("recordStepTime");

        Log.d("EkycModule", "Video path: " + videoPath + " , " + recordStepTime);

        File file = new File(videoPath);
        Log.d("EkycModule", "Abs Path: " + file.getAbsolutePath());
        Log.d("EkycModule", "Path: " + file.getPath());
        Log.d("EkycModule", "Exists: " + file.exists());
        Log.d("EkycModule", "File size: " + file.length() + "B");

        String submitUrl;

        // Level-2 sessions submit to the lv2 endpoint and all others to lv1. The path is relative
        // and is passed to RequestManager with the context.
        if (EkycModuleManager.ekycInfo.isLevel2()) {
            submitUrl = "/api/partner/lv2/sdk/v2/session/submit";
        } else {
            submitUrl = "/api/partner/lv1/sdk/v1/session/submit";
        }

        uploadVideoRequest = RequestManager.createMultipartRequest(getContext(), submitUrl,
                response -> {
                    Log.d("EkycModule", "Reponse: " + response.toString());

                    // The activity is finished before the FINISHED callback fires, so the host
                    // regains control with the eKYC screens already closing.
                    getActivity().finish();
                    if (EkycModuleManager.callbackListener != null) {
                        EkycModuleManager.callbackListener.onCallback(CallbackValue.FINISHED);
                    }
                }, new ErrorHandler(getContext()) {
                    @Override
                    public void onNoConnection() {
                        // No connection, a network error and a timeout all share the NETWORK_ERROR
                        // code and carry no message.
                        navigateToErrorScreen(BusinessError.NETWORK_ERROR.getValue(), videoPath, recordStepTime, null);
                    }

                    @Override
                    public void onNetworkError() {
                        navigateToErrorScreen(BusinessError.NETWORK_ERROR.getValue(), videoPath, recordStepTime, null);
                    }

                    @Override
                    public void onConnectionTimeout() {
                        navigateToErrorScreen(BusinessError.NETWORK_ERROR.getValue(), videoPath, recordStepTime, null);
                    }

                    @Override
                    public void onServerError() {
                        // On a server error the user is not sent to the failure screen. A
                        // non-cancellable dialog forces Close, which goes back to
                        // RecordSuccessFragment with this fragment's own arguments (video path and
                        // step time), so the same recording can be submitted again.
                        AlertDialog dialog = new AlertDialog.Builder(getContext())
                                .setTitle(R.string.notification)
                                .setMessage(getContext().getResources().getString(R.string.server_error))
                                .setPositiveButton(R.string.close, (dialogInterface, i) -> {
                                    RecordSuccessFragment fragment = new RecordSuccessFragment();

                                    Bundle bundle = getArguments();
                                    if (bundle != null) {
                                        fragment.setArguments(bundle);
                                    }

                                    getFragmentManager().beginTransaction()
                                            .replace(R.id.fragmentContainer, fragment)
                                            .commit();
                                })
                                .create();
                        dialog.setCancelable(false);
                        dialog.show();
                    }

                    @Override
                    public void onError(AppNetworkResponse networkResponse) {
                        // Business errors pass the server's own code and message through to the
                        // failure screen.
                        navigateToErrorScreen(networkResponse.getErrorCode(), videoPath, recordStepTime, networkResponse.getErrorMessage());
                    }
                });
        uploadVideoRequest.setOnProgressListener((transferred, total) -> {
            // Whole-number percentage, for example 512 of 2048 bytes transferred gives 25.
            int newPercent = (int) (transferred * 100 / total);

            Log.d("EkycModule", "New percent: " + newPercent);

            // A message is sent only when the value changes and is not negative, which limits
            // redundant UI updates.
            if (percent != newPercent && newPercent >= 0) {
                percent = newPercent;
                // The value is capped at 99 so 100% never shows while waiting for the server's
                // response; completion is shown by leaving the screen.
                if (percent >= 99) {
                    percent = 99;
                }

                handler.obtainMessage(Constants.MESSAGE_UPLOADING_PROGRESS, percent).sendToTarget();
            }
        });

        // The step timing goes as a plain-text part named "data" and the recording as the file
        // part "video".
        uploadVideoRequest.addMultipartParam("data", "text/plain", recordStepTime);
        uploadVideoRequest.addFile("video", videoPath);
        // Caching is turned off so a retry sends a fresh upload instead of getting a cached reply.
        uploadVideoRequest.setShouldCache(false);
        RequestQueueManager.getInstance(getContext()).add(uploadVideoRequest);
    }

    private void cancelRequest() {
        // The flag is set before cancelling so progress messages already queued are ignored too.
        isDestroyed = true;

        if (uploadVideoRequest != null) {
            uploadVideoRequest.cancel();
            uploadVideoRequest = null;
        }
    }

    @Override
    public void onPressClose(String stepName, String subStepName) {
        Log.d("EkycModule", "onPressClose uploading");

        // The upload is cancelled at once, before the confirmation dialog, so it does not go on
        // while the dialog is shown.
        cancelRequest();

        AlertDialog dialog = new AlertDialog.Builder(getContext())
                .setTitle(R.string.notification)
                .setMessage(R.string.video_interrupted)
                .setPositiveButton(R.string.ok, (dialogInterface, i) -> {
                    // Confirming logs the quit for the step, closes the flow, and reports
                    // INTERRUPTED to the host.
                    logQuitStep(stepName, subStepName);

                    getActivity().finish();

                    if (EkycModuleManager.callbackListener != null) {
                        EkycModuleManager.callbackListener.onCallback(CallbackValue.INTERRUPTED);
                    }
                })
                .setCancelable(false)
                .create();
        dialog.show();
    }

    @Override
    public boolean isShowCloseButton() {
        return true;
    }

    @Override
    public void onDestroy() {
        // Covers leaving the screen without the close button. If onPressClose already cancelled,
        // uploadVideoRequest is null and this only sets the flag again.
        cancelRequest();

        super.onDestroy();
    }
}
