/*
 * Shows the guide before photographing the document, with passport or ID card images chosen by the
 * type in ekycInfo. The ready button opens FrontIdCardCameraFragment when the camera permission is
 * held; otherwise it requests that permission with PERMISSION_REQUEST_CODE.
 * onRequestPermissionsResult only logs a grant, so the user taps ready again to move on. A denial
 * that comes with no rationale to show opens this app's page in the system settings.
 */
package com.dalvovo.ekycvideouploading.fragments;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.core.content.ContextCompat;

import com.facebook.drawee.view.SimpleDraweeView;
import com.dalvovo.ekycvideouploading.Constants;
import com.dalvovo.ekycvideouploading.EkycModuleManager;
import com.dalvovo.ekycvideouploading.R;
import com.dalvovo.ekycvideouploading.models.IdCardType;
import com.dalvovo.ekycvideouploading.models.VideoRecordInfo;
import com.dalvovo.ekycvideouploading.utils.Utils;

public class GuideIdCardFragment extends BaseScreenFragment {
    VideoRecordInfo videoRecordInfo;
    private SimpleDraweeView guideMainAvatarImg;
    private SimpleDraweeView subGuideImage1;
    private SimpleDraweeView subGuideImage2;
    private SimpleDraweeView subGuideImage3;
    private Button imReadyBtn;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ekyc_mb_guide_id_card_fragment, container, false);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // PERMISSION_REQUEST_CODE must match the request code passed to requestPermissions in the ready button
        // handler. Results with any other code are ignored.
        switch (requestCode) {
            case Constants.PERMISSION_REQUEST_CODE: {
                // shouldShowRequestPermissionRationale returns false once the user has chosen not
                // to be asked again, so a denial together with false is read as a permanent
                // denial. The length check avoids indexing an empty array.
                boolean showRationale = permissions.length > 0 && shouldShowRequestPermissionRationale(permissions[0]);
                // An interrupted request comes back with empty arrays. Then showRationale is false
                // and grantResults is empty, so neither condition holds and only the else case is
                // logged.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.d(Constants.LOG_TAG, "Accept permission");
                } else {
                    if (!showRationale && grantResults.length>0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                        Log.d(Constants.LOG_TAG, "Deny permission");
                        // Permission permanently denied: open the app settings screen
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        // A package URI carrying this app's own name makes the settings intent
                        // open this app's details page.
                        Uri uri = Uri.fromParts("package", getContext().getPackageName(), null);
                        intent.setData(uri);
                        startActivity(intent);
                    } else {
                        Log.d("dev.debug", "Request permission else case");
                    }
                }
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        guideMainAvatarImg = view.findViewById(R.id.guideMainAvatar);
        subGuideImage1 = view.findViewById(R.id.subGuideImage1);
        subGuideImage2 = view.findViewById(R.id.subGuideImage2);
        subGuideImage3 = view.findViewById(R.id.subGuideImage3);

        // Any type other than PASSPORT, ignoring case, gets the ID card images.
        if (EkycModuleManager.ekycInfo.getIdCardType().equalsIgnoreCase(IdCardType.PASSPORT.toString())) {

            guideMainAvatarImg.setImageURI(Utils.getUriForResource(R.drawable.ekyc_mb_passport_guide));
            subGuideImage1.setImageURI(Utils.getUriForResource(R.drawable.ekyc_mb_passport_guide_blur));
            subGuideImage2.setImageURI(Utils.getUriForResource(R.drawable.ekyc_mb_passport_guide_angle));
            subGuideImage3.setImageURI(Utils.getUriForResource(R.drawable.ekyc_mb_passport_guide_flare));


        } else {
            guideMainAvatarImg.setImageURI(Utils.getUriForResource(R.drawable.ekyc_mb_cmt_guide));
            subGuideImage1.setImageURI(Utils.getUriForResource(R.drawable.ekyc_mb_cmt_guide_blur));
            subGuideImage2.setImageURI(Utils.getUriForResource(R.drawable.ekyc_mb_cmt_guide_angle));
            subGuideImage3.setImageURI(Utils.getUriForResource(R.drawable.ekyc_mb_cmt_guide_flare));
        }



        imReadyBtn = view.findViewById(R.id.im_ready_button);
        imReadyBtn.setOnClickListener(v -> {
            // Only the camera is needed here, unlike the video guide, which also checks
            // RECORD_AUDIO.
            if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                Log.d(Constants.LOG_TAG, "Permission Granted");
                FrontIdCardCameraFragment frontIdCardCameraFragment = new FrontIdCardCameraFragment();
                getFragmentManager().beginTransaction().replace(R.id.fragmentContainer, frontIdCardCameraFragment).commit();
            } else {
                // Fragment.requestPermissions delivers the answer to this fragment's
                // onRequestPermissionsResult, which is why the request code there must match.
                requestPermissions(new String[]{Manifest.permission.CAMERA}, Constants.PERMISSION_REQUEST_CODE);
            }
        });
    }

    @Override
    public String getStepName() {
        return Constants.STEP_ID_CARD_START;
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
