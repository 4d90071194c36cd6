package com.dalvovo.ekycvideouploading.components;

import android.app.Activity;
import android.hardware.camera2.CameraCharacteristics;

import com.dalvovo.ekycvideouploading.Constants;

/**
 * Makes the camera of a screen: Constants.CAMERA_TYPE_FRONT for the selfie and the video, any other
 * type (CAMERA_TYPE_BACK) for the documents.
 */
public class AppCameraFactory {
    public static AppCamera getCamera(Activity activity, AutoFitTextureView textureView, String cameraType) {
        int lensFacing = Constants.CAMERA_TYPE_FRONT.equals(cameraType)
                ? CameraCharacteristics.LENS_FACING_FRONT : CameraCharacteristics.LENS_FACING_BACK;
        return new Camera2AppCamera(activity, textureView, lensFacing);
    }
}
