/*
 * Shows the guide before the face video: one main image and three tip images, loaded from
 * drawables into Fresco views through resource URIs. The ready button opens VideoRecordFragment
 * only when both the camera and the microphone permission are granted and
 * EkycModuleManager.videoRecordInfo is set. If either permission is missing, it opens
 * PermissionFragment instead.
 */
package com.dalvovo.ekycvideouploading.fragments;

import static android.content.pm.PackageManager.PERMISSION_GRANTED;

import android.Manifest;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.core.content.ContextCompat;

import com.facebook.drawee.view.SimpleDraweeView;
import com.dalvovo.ekycvideouploading.Constants;
import com.dalvovo.ekycvideouploading.EkycModuleManager;
import com.dalvovo.ekycvideouploading.R;
import com.dalvovo.ekycvideouploading.models.VideoRecordInfo;
import com.dalvovo.ekycvideouploading.utils.Utils;

public class GuideFragment extends BaseScreenFragment {
    VideoRecordInfo videoRecordInfo;
    private SimpleDraweeView guideMainAvatarImg;
    private SimpleDraweeView subGuideImage1;
    private SimpleDraweeView subGuideImage2;
    private SimpleDraweeView subGuideImage3;
    private Button imReadyBtn;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ekyc_mb_guide_fragment, container, false);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        guideMainAvatarImg = view.findViewById(R.id.guideMainAvatar);
        guideMainAvatarImg.setImageURI(Utils.getUriForResource(R.drawable.ekyc_mb_ekyc_guide));

        subGuideImage1 = view.findViewById(R.id.subGuideImage1);
        subGuideImage1.setImageURI(Utils.getUriForResource(R.drawable.ekyc_mb_ekyc_guide_mask));

        subGuideImage2 = view.findViewById(R.id.subGuideImage2);
        subGuideImage2.setImageURI(Utils.getUriForResource(R.drawable.ekyc_mb_ekyc_guide_silent));

        subGuideImage3 = view.findViewById(R.id.subGuideImage3);
        subGuideImage3.setImageURI(Utils.getUriForResource(R.drawable.ekyc_mb_ekyc_guide_light));

        imReadyBtn = view.findViewById(R.id.im_ready_button);
        imReadyBtn.setOnClickListener(v -> {
            // Both permissions must be granted; missing either one is enough to send the user to
            // PermissionFragment.
            if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) == PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(getContext(), Manifest.permission.RECORD_AUDIO) == PERMISSION_GRANTED) {

                // With both permissions granted but videoRecordInfo null, the tap does nothing and
                // the guide stays on screen.
                if (EkycModuleManager.videoRecordInfo != null) {
                    VideoRecordFragment videoRecordFragment = new VideoRecordFragment();
                    getFragmentManager().beginTransaction().replace(R.id.fragmentContainer, videoRecordFragment).commit();
                }

            } else {
                PermissionFragment permissionFragment = new PermissionFragment();
                getFragmentManager().beginTransaction().replace(R.id.fragmentContainer, permissionFragment).commit();
            }
        });
    }

    @Override
    public String getStepName() {
        return Constants.STEP_VIDEO_START;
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
