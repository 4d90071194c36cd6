/*
 * Runs the front camera preview for taking a selfie and hands the captured photo to the selfie
 * result screen. The camera object comes from AppCameraFactory in onViewCreated, and this fragment
 * drives its lifecycle. onResume starts the camera's background thread and opens the camera,
 * either at once or through a surface texture listener once the preview surface exists; onPause
 * closes the camera and stops the thread. When a photo is ready, its path is stored on the shared
 * EkycModuleManager.ekycInfo and SelfieResultFragment replaces this screen. The guide text is
 * placed below the oval frame by a margin computed from layout constants.
 */
package com.dalvovo.ekycvideouploading.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.dalvovo.ekycvideouploading.Constants;
import com.dalvovo.ekycvideouploading.EkycModuleManager;
import com.dalvovo.ekycvideouploading.R;
import com.dalvovo.ekycvideouploading.components.AppCamera;
import com.dalvovo.ekycvideouploading.components.AppCameraFactory;
import com.dalvovo.ekycvideouploading.components.AutoFitTextureView;
import com.dalvovo.ekycvideouploading.utils.Utils;

public class SelfieCameraFragment extends BaseScreenFragment {


	private ImageView takePhotoImg;
	private ConstraintLayout sefieCameraConstraintLayout;
	private TextView selfieGuideText;
	/**
	 * Set on the first shutter tap and not cleared in this class, so later taps on the same
	 * instance start no second capture; a retake builds a new instance with the flag false again.
	 */
	private boolean isTakingPhoto = false;
	private AppCamera camera;
	private AutoFitTextureView mTextureView;

	@Override
	public void logQuitStep(String stepName, String subStepName){
		super.logQuitStep(stepName, subStepName);
	}

	@Override
	public void onPressClose(String stepName, String subStepName) {
		super.onPressClose(stepName, subStepName);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		sefieCameraConstraintLayout = view.findViewById(R.id.selfieCameraConstraintLayout);
		selfieGuideText = view.findViewById(R.id.selfie_guide_title);

		takePhotoImg = view.findViewById(R.id.takePhotoImg);
		takePhotoImg.setOnClickListener((View v) -> {
			if (!isTakingPhoto) {
				camera.takePhoto(Constants.SELFIE_FILE_NAME);
			}
			isTakingPhoto = true;
		});

		mTextureView = view.findViewById(R.id.textureView);

		// Created here because onViewCreated runs before onResume, which needs the camera.
		camera = AppCameraFactory.getCamera(getActivity(), mTextureView, Constants.CAMERA_TYPE_FRONT);
		camera.setOnPhotoReady((String filePath) -> {
			Log.d(Constants.LOG_TAG, "selfie: " + filePath);
			// The path is stored before the result screen is built, because that screen reads it
			// back in its own onViewCreated.
			EkycModuleManager.ekycInfo.setSelfieFilePath(filePath);
			SelfieResultFragment nextFrag= new SelfieResultFragment();
			this.getFragmentManager().beginTransaction()
					.replace(R.id.fragmentContainer, nextFrag)
					.commit();
		}).setCroppingImageFunction(Utils.getSelfieCropFunction(getContext()));

		// The constraints are cloned from the inflated layout, so applying them changes only the
		// guide text's top link.
		ConstraintSet constraintSet = new ConstraintSet();
		constraintSet.clone(this.sefieCameraConstraintLayout);
		// The margin is summed in design units as oval height plus frame top plus a 32 gap; for
		// example, an oval of 300 and a top of 100 would give 432 before scaling.
		double guideTextMarginTop = Constants.SELFIE_OVAL_HEIGHT;
		guideTextMarginTop += Constants.SELFIE_FRAME_TOP;
		guideTextMarginTop += 32;

		// The sum is scaled to the screen height, converted from dp to pixels, then truncated to
		// an int for the ConstraintSet.
		guideTextMarginTop = Utils.scaleByHeight(guideTextMarginTop, getContext());
		guideTextMarginTop = Utils.convertDpToPixel((float) guideTextMarginTop, getContext());
		int guideTextMarginTopInt = (int) guideTextMarginTop;


		// The margin counts from the toolbar's bottom edge, not from the top of the parent.
		constraintSet.connect(R.id.selfie_guide_title, ConstraintSet.TOP, R.id.toolbar, ConstraintSet.BOTTOM, guideTextMarginTopInt);
		constraintSet.applyTo(this.sefieCameraConstraintLayout);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.ekyc_mb_selfie_camera_fragement, container, false);
	}


	@Override
	public void onResume() {
		super.onResume();

		camera.startBackgroundThread();

		Log.d("jane.doe", "textureView width: " + mTextureView.getWidth() + ", textureHeight: " + mTextureView.getHeight());
		// If the preview surface already exists, the camera opens at the view's current size;
		// otherwise the camera's listener handles opening once the surface becomes available.
		if (mTextureView.isAvailable()) {
			camera.openCamera(mTextureView.getWidth(), mTextureView.getHeight());
		} else {
			mTextureView.setSurfaceTextureListener(camera.getSurfaceTextureListener());
		}
	}

	@Override
	public void onPause() {
		// The camera is closed before its background thread is stopped, the reverse of the start
		// order in onResume.
		camera.closeCamera();
		camera.stopBackgroundThread();
		super.onPause();
	}

	@Override
	public String getStepName() {
		return Constants.STEP_SELFIE_TAKE;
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
