package com.dalvovo.ekycvideouploading.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalvovo.ekycvideouploading.Constants;
import com.dalvovo.ekycvideouploading.R;

/**
 * The video is recorded: upload hands its arguments (videoPath, recordStepTime) to UploadingFragment.
 * UploadingFragment comes back here after a server failure, so the upload can be sent again.
 */
public class RecordSuccessFragment extends BaseScreenFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ekyc_mb_record_success_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.continueBtn).setOnClickListener(v -> {
            UploadingFragment fragment = new UploadingFragment();
            fragment.setArguments(getArguments());
            getFragmentManager().beginTransaction().replace(R.id.fragmentContainer, fragment).commit();
        });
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
        return true;
    }
}
