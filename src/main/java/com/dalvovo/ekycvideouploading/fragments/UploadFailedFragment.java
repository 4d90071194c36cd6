/*
 * Shows why an upload failed and offers either a retry or an exit, based on the errorCode and
 * errorMessage arguments. A supplied message is shown as it is; otherwise the code is mapped
 * through BusinessError, and NETWORK_ERROR is the only code given a text. Network and
 * customer-in-use codes count as retryable: the retry button appears and relaunches
 * UploadingFragment with the same arguments, and the home button goes through the base close
 * handling. For other codes the primary home button replaces the plain one, and it finishes the
 * activity and reports ERROR to the callback listener, if one is set.
 */
package com.dalvovo.ekycvideouploading.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dalvovo.ekycvideouploading.CallbackValue;
import com.dalvovo.ekycvideouploading.Constants;
import com.dalvovo.ekycvideouploading.EkycModuleManager;
import com.dalvovo.ekycvideouploading.R;
import com.dalvovo.ekycvideouploading.networks.BusinessError;
import com.dalvovo.ekycvideouploading.utils.Utils;

public class UploadFailedFragment extends BaseScreenFragment {
	private Button retryBtn;
	private TextView errorMessageText;

	public UploadFailedFragment(){

	}


	private String getErrorMessage() {
		Bundle arguments = this.getArguments();
		String errorCode = arguments.getString("errorCode");
		final String errorMessage = arguments.getString("errorMessage");
		// A non-null message is used even when it is empty.
		if (errorMessage != null) {
			return errorMessage;
		}

		BusinessError businessError = BusinessError.convertFromValue(errorCode);

		// NETWORK_ERROR is the only code mapped to text; any other code leaves the message blank.
		switch (businessError) {
			case NETWORK_ERROR:
				return getResources().getString(R.string.upload_failed_message);
			default:
				return "";
		}
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		return inflater.inflate(R.layout.ekyc_mb_upload_failed_fragment, container,
				false);
	}

	private boolean canRetry() {
		Bundle arguments = this.getArguments();
		String errorCode = arguments.getString("errorCode");
		// Matching is case-insensitive; only these two codes allow a retry.
		if(errorCode.equalsIgnoreCase(BusinessError.NETWORK_ERROR.getValue()) ||
				errorCode.equalsIgnoreCase(BusinessError.CUSTOMER_IN_USE.getValue())) {
			return true;
		}

		return false;
	}

	private void handleGoHome() {
		boolean canRetry = canRetry();
		if(canRetry) {
			// Retryable errors leave through the base class close handling, with this screen's
			// step, instead of ending the activity directly.
			onPressClose(getStepName(), getSubStepName());
		} else {
			// Finishing comes before the callback, which reports ERROR.
			getActivity().finish();
			if (EkycModuleManager.callbackListener != null) {
				EkycModuleManager.callbackListener.onCallback(CallbackValue.ERROR);
			}
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		Button goHomeBtn = view.findViewById(R.id.go_home_btn);
		Button goHomeBtnPrimary = view.findViewById(R.id.go_home_btn_primary);
		goHomeBtn.setOnClickListener((View v) -> {
			handleGoHome();
		});

		goHomeBtnPrimary.setOnClickListener((View v) -> {
			handleGoHome();
		});

		this.errorMessageText = view.findViewById(R.id.errorMessageText);
		this.errorMessageText.setText(getErrorMessage());

		// Read here so the retry lambda can forward the same bundle.
		Bundle arguments = this.getArguments();
		boolean canRetry = canRetry();

		if(canRetry) {
			this.retryBtn = view.findViewById(R.id.retry_btn);
			this.retryBtn.setVisibility(View.VISIBLE);
			this.retryBtn.setOnClickListener((View v) -> {
				if (!Utils.isNetworkConnected(getContext())) {
					Log.d(Constants.LOG_TAG, "Still NoInternet");
					return;
				}

				UploadingFragment fragment = new UploadingFragment();
				// The original bundle is forwarded to the new upload screen unchanged, so it
				// carries the same errorCode and errorMessage.
				if (arguments != null) {
					fragment.setArguments(arguments);
				}

				getFragmentManager()
						.beginTransaction()
						.replace(R.id.fragmentContainer, fragment)
						.commit();
			});
		}else {
			// With no retry, the plain home button is hidden and the primary one is shown; both
			// call handleGoHome.
			goHomeBtn.setVisibility(View.GONE);
			goHomeBtnPrimary.setVisibility(View.VISIBLE);
		}

	}

	@Override
	public String getStepName() {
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
