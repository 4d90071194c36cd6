/*
 * Shows the captured selfie for review and uploads it to the selfie check endpoint when the user
 * continues. The image path comes from the shared EkycModuleManager.ekycInfo, where the camera
 * screen set it, and tapping the image opens it in ImageViewerActivity. handleContinue sends a
 * multipart request through the shared request queue while a loading indicator shows. A body code
 * of 200 moves on to the ID card guide, connection failures go to RequestFailedFragment tagged as
 * the selfie request, and business errors either quit, open the verify-failed screen or show a
 * message. An isRetry argument makes the screen upload again as soon as its view is built.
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
import com.dalvovo.ekycvideouploading.models.RequestName;
import com.dalvovo.ekycvideouploading.networks.BusinessError;
import com.dalvovo.ekycvideouploading.networks.ErrorHandler;
import com.dalvovo.ekycvideouploading.networks.RequestManager;
import com.dalvovo.ekycvideouploading.networks.RequestQueueManager;
import com.dalvovo.ekycvideouploading.utils.Utils;
import com.dalvovo.ekycvideouploading.volley.request.SimpleMultiPartRequest;

import java.io.File;

public class SelfieResultFragment extends BaseScreenFragment {
	private Button continueBtn;
	private Button retakeBtn;
	private SimpleDraweeView selfieImg;
	private TextView errorText;
	/**
	 * Reassigned on every call to handleContinue, so it refers to the latest upload.
	 */
	private SimpleMultiPartRequest uploadSelfie;


	@Override
	public void logQuitStep(String stepName, String subStepName){
		super.logQuitStep(stepName, subStepName);
	}

	@Override
	public void onPressClose(String stepName, String subStepName){
		super.onPressClose(stepName, subStepName);
	}

	/**
	 * Tagging the failure screen with RequestName.SELFIE makes it report the selfie submit step
	 * and rebuild this fragment when the user retries.
	 */
	private void navigateToNetworkError() {
		RequestFailedFragment nextFragment = new RequestFailedFragment();
		Bundle arguments = new Bundle();
		arguments.putString("request", RequestName.SELFIE.toString());
		nextFragment.setArguments(arguments);

		getFragmentManager()
				.beginTransaction()
				.replace(R.id.fragmentContainer, nextFragment)
				.commit();
	}

	private void showContinueButton(boolean isShow) {
		if (isShow) {
			continueBtn.setVisibility(View.VISIBLE);
		}else {
			continueBtn.setVisibility(View.GONE);
		}
	}

	private  void handleContinue() {
		// Read once, so the upload and the success handler both use the same path.
		String filePath = EkycModuleManager.ekycInfo.getSelfieFilePath();
		uploadSelfie = RequestManager.createMultipartRequest(getContext(), "/api/partner/lv1/sdk/v1/session/check/selfie",
				response -> {
					// The loading overlay shown after queuing is hidden first, whatever code the
					// body carries.
					Utils.hideLoading();
					Log.d(Constants.LOG_TAG, "Upload selfie Reponse: " + response.toString());

					// The response is turned into text, parsed as JSON and mapped to
					// AppNetworkResponse, so success is judged by the code field in the body.
					String responseTxt = response.toString();
					JsonParser parser = new JsonParser();
					JsonElement element = parser.parse(responseTxt);
					Gson gson = new Gson();
					AppNetworkResponse appResponse = gson.fromJson(element, AppNetworkResponse.class);
					if (appResponse.getCode() == 200) {
						showContinueButton(true);
						EkycModuleManager.ekycInfo.setSelfieFilePath(filePath);
						GuideIdCardFragment nextFragment = new GuideIdCardFragment();
						getFragmentManager()
								.beginTransaction()
								.replace(R.id.fragmentContainer, nextFragment)
								.commit();
					} else {
						// Any code other than 200 keeps the user here with the generic server
						// error text.
						errorText.setText(getResources().getString(R.string.server_error));
					}
				},

				new ErrorHandler(getContext()) {
					// Loss of connection, a timeout and a network failure all lead to the same
					// retry screen.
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
						Log.d(Constants.LOG_TAG, "onError: " + error.getErrorCode() + "_" + error.getErrorMessage());
						// The maximum-attempts code ends the flow with an alert, codes that
						// BusinessError.isOCRError accepts go to the verify-failed screen with
						// this step name, and every other code keeps the user here.
						if (error.getErrorCode().equalsIgnoreCase(BusinessError.MAXIMUM_ATTEMPTS_EXCEEDED.getValue())) {
							quitWithAlert(R.string.err_maximum_attempts_exceeded);
						}else if (BusinessError.isOCRError(error.getErrorCode())) {
                            Utils.goToVerifyFailed(getFragmentManager(), error, getStepName());
                        }else {
							// The continue button is hidden, which leaves retake as the way
							// forward on this screen; the server message is shown unless it is
							// null or empty, in which case the generic text is used.
							showContinueButton(false);
							String errorMessage = (error.getErrorMessage() != null && !error.getErrorMessage().isEmpty()) ? error.getErrorMessage() : getContext().getResources().getString(R.string.server_error);
							errorText.setText(errorMessage);
						}
					}
				}
		);

		// The file is sent under the form field name "selfie".
		uploadSelfie.addFile("selfie", filePath);
		// The progress listener is empty, so upload progress is never displayed.
		uploadSelfie.setOnProgressListener((long fileUploaded, long totalToUpdate) -> {
		});

		// Response caching is off, so each tap sends a fresh request to the server.
		uploadSelfie.setShouldCache(false);


		// The overlay is shown after queuing; the success handler hides it as its first step.
		RequestQueueManager.getInstance(getContext()).add(uploadSelfie);
		Utils.showLoading(getContext());
	}


	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		this.errorText = view.findViewById(R.id.errorText);
		// Captured once, so the viewer opened on tap uses this path even if ekycInfo changes
		// later.
		String filePath = EkycModuleManager.ekycInfo.getSelfieFilePath();
		this.selfieImg = view.findViewById(R.id.selfieImg);
		this.selfieImg.setOnClickListener((View v) -> {
			Intent intent = new Intent(getActivity(), ImageViewerActivity.class);
			intent.putExtra("imagePath", filePath);
			startActivity(intent);
		});

		ViewGroup.LayoutParams layoutParams = this.selfieImg.getLayoutParams();
		// Both sides, 280 by 387 design units, go through the same height-based scaling and
		// dp-to-pixel conversion, and are then truncated to whole pixels.
		double width = Utils.scaleByHeight((float)280, getContext());
		int widthPx = (int) Utils.convertDpToPixel((float) width, getContext());
		layoutParams.width = widthPx;

		double height = Utils.scaleByHeight((float)387, getContext());
		int heightPx  = (int) Utils.convertDpToPixel((float) height, getContext());

		layoutParams.height = heightPx;
		this.selfieImg.setLayoutParams(layoutParams);

		//add img from candidate
		File file = new File(filePath);
		Uri uri = Uri.fromFile(file);

		// The camera saves the selfie under a fixed file name, so a retake may land at the same
		// path; evicting the URI and clearing Fresco's caches keeps a stale image from showing.
		ImagePipeline imagePipeline = Fresco.getImagePipeline();
		imagePipeline.evictFromCache(uri);

		imagePipeline.clearCaches();


		this.selfieImg.setImageURI(uri);

		continueBtn = view.findViewById(R.id.continueBtn);
		retakeBtn = view.findViewById(R.id.retakeBtn);
		continueBtn.setOnClickListener((View v) -> {
			handleContinue();

		});

		retakeBtn.setOnClickListener((View v) -> {
			// Retake swaps in a new camera screen, which overwrites the stored path when its photo
			// is ready.
			SelfieCameraFragment nextFrag= new SelfieCameraFragment();
			this.getFragmentManager().beginTransaction().replace(R.id.fragmentContainer, nextFrag).commit();
		});


		Bundle arguments = getArguments();
		// The retry from RequestFailedFragment sets isRetry, so the upload starts without a tap; a
		// null bundle, as when arriving from the camera screen, skips this.
		if(arguments != null && arguments.getBoolean("isRetry")) {
			handleContinue();
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.ekyc_mb_selfie_result, container, false);
	}

	@Override
	public String getStepName() {
		return Constants.STEP_SELFIE_SUBMIT;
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
