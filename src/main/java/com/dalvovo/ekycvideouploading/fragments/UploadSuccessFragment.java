/*
 * Final screen after a successful upload; its one button finishes the host activity and then
 * reports FINISHED to EkycModuleManager's callback listener, if one is registered.
 */
package com.dalvovo.ekycvideouploading.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.dalvovo.ekycvideouploading.CallbackValue;
import com.dalvovo.ekycvideouploading.Constants;
import com.dalvovo.ekycvideouploading.EkycModuleManager;
import com.dalvovo.ekycvideouploading.R;

public class UploadSuccessFragment extends BaseScreenFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		return inflater.inflate(R.layout.ekyc_mb_upload_success_fragment, container,
				false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		Button goHomeBtn = view.findViewById(R.id.go_home_btn);
		goHomeBtn.setOnClickListener((View v) -> {
			// As on the failure screens, finishing comes before the callback, so the listener runs
			// while the activity is already closing.
			getActivity().finish();
			if (EkycModuleManager.callbackListener != null) {
				EkycModuleManager.callbackListener.onCallback(CallbackValue.FINISHED);
			}
		});
	}

	@Override
	public String getStepName() {
		// It uses the same video submit step name as UploadFailedFragment.
		return Constants.STEP_VIDEO_SUBMIT;
	}

	@Override
	public String getSubStepName() {
		return null;
	}

	@Override
	public boolean isShowCloseButton() {
		return false;
	}
}
