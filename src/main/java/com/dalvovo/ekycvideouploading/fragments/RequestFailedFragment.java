/*
 * Shows a failure screen after a request could not be completed, using the "request" string
 * argument both to pick the reported step and to decide where a retry goes. That argument is
 * matched case-insensitively against four RequestName values: selfie, front ID card, back ID card
 * and personal info. Going home finishes the host activity and then reports EXITED to
 * EkycModuleManager's callback listener, if one is set. Retrying with a network connection
 * replaces this screen in the fragment container with the matching result or info screen, flagged
 * with isRetry.
 */
package com.dalvovo.ekycvideouploading.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.dalvovo.ekycvideouploading.CallbackValue;
import com.dalvovo.ekycvideouploading.Constants;
import com.dalvovo.ekycvideouploading.EkycModuleManager;
import com.dalvovo.ekycvideouploading.R;
import com.dalvovo.ekycvideouploading.models.RequestName;
import com.dalvovo.ekycvideouploading.utils.Utils;

public class RequestFailedFragment extends BaseScreenFragment {
	private Button retryBtn;

	/**
	 * The framework recreates fragments through a public no-argument constructor, so all input
	 * arrives through the arguments bundle.
	 */
	public RequestFailedFragment(){

	}

	@Override
	public String getStepName() {
		Bundle arguments = this.getArguments();
		String requestName = arguments.getString("request");
		// A request name outside the four checked values leaves the step name empty.
		String stepName = "";
		if (requestName.equalsIgnoreCase(RequestName.SELFIE.toString())) {
			stepName = Constants.STEP_SELFIE_SUBMIT;

		}else if (requestName.equalsIgnoreCase(RequestName.FRONT_ID_CARD.toString())) {
			stepName = Constants.STEP_ID_CARD_FRONT_SUBMIT;

		}else if(requestName.equalsIgnoreCase(RequestName.BACK_ID_CARD.toString())) {
			stepName = Constants.STEP_ID_CARD_BACK_SUBMIT;
		}
		else if (requestName.equalsIgnoreCase(RequestName.PERSONAL_INFO.toString())) {
			stepName = Constants.STEP_CONFIRM_INFO;

		}
		return stepName;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		return inflater.inflate(R.layout.ekyc_mb_request_failed_fragment, container,
				false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		Button goHomeBtn = view.findViewById(R.id.go_home_btn);
		goHomeBtn.setOnClickListener((View v) -> {
			// The activity is finished before the callback fires, so the listener runs while the
			// screens are already closing.
			getActivity().finish();
			if (EkycModuleManager.callbackListener != null) {
				EkycModuleManager.callbackListener.onCallback(CallbackValue.EXITED);
			}

		});

		this.retryBtn = view.findViewById(R.id.retry_btn);
		this.retryBtn.setVisibility(View.VISIBLE);
		this.retryBtn.setOnClickListener((View v) -> {
			Log.d(Constants.LOG_TAG, "Retry request");
			// Without a connection the tap only logs, and the screen stays so the user can tap
			// again.
			if (!Utils.isNetworkConnected(getContext())) {
				Log.d(Constants.LOG_TAG, "Still NoInternet");
				return;
			}

			Bundle arguments = this.getArguments();
			String requestName = arguments.getString("request");
			Log.d(Constants.LOG_TAG, "RequestName: "+ requestName);

			Fragment fragment = null;

			if (requestName.equalsIgnoreCase(RequestName.SELFIE.toString())) {
				fragment = new SelfieResultFragment();
			}else if (requestName.equalsIgnoreCase(RequestName.FRONT_ID_CARD.toString())) {
				fragment = new FrontIdCardResultFragment();
			}else if(requestName.equalsIgnoreCase(RequestName.BACK_ID_CARD.toString())) {
				fragment = new BackIdCardResultFragment();
			}
			else if (requestName.equalsIgnoreCase(RequestName.PERSONAL_INFO.toString())) {
				fragment = new PersonalInfoFragment();
			}

			// An unrecognized request name leaves fragment null, so the tap does nothing.
			if (fragment == null) {
				return;
			}

			// A fresh bundle is used, so the target screen receives only the isRetry flag and not
			// the request name; SelfieResultFragment reads this flag to upload again at once.
			Bundle replaceArgs = new Bundle();
			replaceArgs.putBoolean("isRetry", true);
			fragment.setArguments(replaceArgs);
			getFragmentManager()
					.beginTransaction()
					.replace(R.id.fragmentContainer, fragment)
					.commit();

		});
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
