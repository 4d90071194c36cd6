/*
 * The Ready button checks the camera permission at the moment of the click. If it is granted, the
 * fragment replaces itself with SelfieCameraFragment; if not, the fragment requests the permission
 * and continues from the result callback when the first result is a grant. A denial leaves this
 * screen in place with no message. The guide images are four bundled drawables loaded into
 * SimpleDraweeViews through resource URIs.
 */
package com.dalvovo.ekycvideouploading.fragments;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.core.content.ContextCompat;

import com.dalvovo.ekycvideouploading.Constants;
import com.dalvovo.ekycvideouploading.R;
import com.dalvovo.ekycvideouploading.utils.Utils;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * First screen of level 1: how to take the selfie (the face guide images of the video guide). Ready
 * opens the front camera once camera permission is granted.
 */
public class GuideSelfieFragment extends BaseScreenFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ekyc_mb_guide_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((SimpleDraweeView) view.findViewById(R.id.guideMainAvatar)).setImageURI(Utils.getUriForResource(R.drawable.ekyc_mb_ekyc_guide));
        ((SimpleDraweeView) view.findViewById(R.id.subGuideImage1)).setImageURI(Utils.getUriForResource(R.drawable.ekyc_mb_ekyc_guide_mask));
        ((SimpleDraweeView) view.findViewById(R.id.subGuideImage2)).setImageURI(Utils.getUriForResource(R.drawable.ekyc_mb_ekyc_guide_silent));
        ((SimpleDraweeView) view.findViewById(R.id.subGuideImage3)).setImageURI(Utils.getUriForResource(R.drawable.ekyc_mb_ekyc_guide_light));

        Button imReadyBtn = view.findViewById(R.id.im_ready_button);
        imReadyBtn.setOnClickListener(v -> {
            // Checked on every click, because the permission can be revoked while this screen is
            // showing.
            if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                openCamera();
            } else {
                // The fragment's own requestPermissions is used, so the result comes back to this
                // fragment's onRequestPermissionsResult.
                requestPermissions(new String[]{Manifest.permission.CAMERA}, Constants.PERMISSION_REQUEST_CODE);
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first result is checked, since one permission was requested; an empty array, as
        // from a cancelled request, does nothing.
        if (requestCode == Constants.PERMISSION_REQUEST_CODE && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            openCamera();
        }
    }

    private void openCamera() {
        // replace removes this guide from the container, so the camera screen takes its place.
        getFragmentManager().beginTransaction().replace(R.id.fragmentContainer, new SelfieCameraFragment()).commit();
    }

    @Override
    public String getStepName() {
        // A step name with no sub-step, reported to whoever reads the screen's steps.
        return Constants.STEP_SELFIE_START;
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
