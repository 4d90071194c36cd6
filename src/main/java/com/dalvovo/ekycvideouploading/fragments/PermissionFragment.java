/*
 * The Allow button requests the camera and microphone together with
 * Constants.PERMISSION_REQUEST_CODE. The result callback walks the results in request order and
 * stops at the first one not granted. Only when every permission is granted does it replace itself
 * with GuideFragment. A denial whose rationale Android will no longer show sends the user to the
 * app's settings.
 */
package com.dalvovo.ekycvideouploading.fragments;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalvovo.ekycvideouploading.Constants;
import com.dalvovo.ekycvideouploading.R;

/**
 * Asks for the camera and the microphone the video needs. Once both are granted the video guide
 * comes back, and its ready button goes on to the recording. A permanent denial opens the app's
 * settings screen, the only place left to grant them.
 */
public class PermissionFragment extends BaseScreenFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ekyc_mb_permission_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.allowBtn).setOnClickListener(v -> requestPermissions(
                new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}, Constants.PERMISSION_REQUEST_CODE));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Ignores other request codes, and results shorter than the request, such as the empty
        // array of a cancelled request.
        if (requestCode != Constants.PERMISSION_REQUEST_CODE || grantResults.length < permissions.length) return;
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                // A false rationale after a denial means Android will not ask again, so the app's
                // details screen is opened instead.
                if (!shouldShowRequestPermissionRationale(permissions[i])) {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.setData(Uri.fromParts("package", getContext().getPackageName(), null));
                    startActivity(intent);
                }
                // Any denial ends the handling here, whether or not settings were opened; this
                // screen stays in place.
                return;
            }
        }
        // Reached only when every requested permission has been granted.
        getFragmentManager().beginTransaction().replace(R.id.fragmentContainer, new GuideFragment()).commit();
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
