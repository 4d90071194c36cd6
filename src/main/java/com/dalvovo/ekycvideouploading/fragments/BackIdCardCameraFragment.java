/*
 * Runs the live back-camera preview for photographing the back of the chosen document, with a
 * frame overlay sized to the screen width and the document's proportions. The camera is created in
 * onViewCreated, then opened in onResume and closed in onPause, so onViewCreated must run before
 * either. A tap on the shutter image captures a photo once. The camera crops it with the passport
 * or ID-card function, the resulting path goes into the shared ekycInfo, and this screen is
 * replaced by BackIdCardResultFragment.
 */
package com.dalvovo.ekycvideouploading.fragments;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.dalvovo.ekycvideouploading.Constants;
import com.dalvovo.ekycvideouploading.EkycModuleManager;
import com.dalvovo.ekycvideouploading.R;
import com.dalvovo.ekycvideouploading.components.AppCamera;
import com.dalvovo.ekycvideouploading.components.AppCameraFactory;
import com.dalvovo.ekycvideouploading.components.AutoFitTextureView;
import com.dalvovo.ekycvideouploading.components.IdCardOverlayShape;
import com.dalvovo.ekycvideouploading.models.IdCardType;
import com.dalvovo.ekycvideouploading.utils.Utils;

public class BackIdCardCameraFragment extends BaseScreenFragment {
    private IdCardOverlayShape idCardOverlayShape;
    private ImageView takePhotoImg;
    private AutoFitTextureView mTextureView;
    private ConstraintLayout container;
    private TextView backIdCardTitle;
    /**
     * Set on every shutter tap and not reset anywhere in this class, so each fragment instance
     * captures at most one photo; a retake builds a new instance with the flag false.
     */
    private boolean isTakingPhoto;
    /**
     * Created in onViewCreated; onResume and onPause call it without a null check, so they depend
     * on that order.
     */
    private AppCamera camera;



    @Override
    public void logQuitStep(String stepName, @Nullable String subStepName) {
        super.logQuitStep(stepName, subStepName);
    }

    @Override
    public void onPressClose(String stepName, @Nullable String subStepName) {
        super.onPressClose(stepName, subStepName);
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        container = view.findViewById(R.id.container);

        backIdCardTitle = view.findViewById(R.id.back_id_card_title);

        // Read from shared module state and used directly with equalsIgnoreCase, so it must
        // already be set when this screen is created.
        String idCardType = EkycModuleManager.ekycInfo.getIdCardType();
        if(idCardType.equalsIgnoreCase(IdCardType.PASSPORT.toString())) {
            backIdCardTitle.setText(getContext().getResources().getString(R.string.back_passport_title));
        } else {
            backIdCardTitle.setText(getContext().getResources().getString(R.string.back_id_card_title));
        }



        // *** Calculate ID Card Overlay Shape ***
        double idCardWidthDP = idCardType.equalsIgnoreCase(IdCardType.PASSPORT.toString()) ? Constants.PASSPORT_BASE_WIDTH: Constants.ID_CARD_BASE_WIDTH;
        // Only the ratio of these base sizes matters; the absolute frame size comes from the
        // screen width below.
        double idCardHeightDP = idCardType.equalsIgnoreCase(IdCardType.PASSPORT.toString()) ? Constants.PASSPORT_BASE_HEIGHT: Constants.ID_CARD_BASE_HEIGHT;

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // The frame spans the full display width less 32 dp, converted to pixels for this device.
        int idCardWidth = (int) (displayMetrics.widthPixels - Utils.convertDpToPixel(32.0F, getContext()));
        // The height keeps the base width-to-height ratio of the chosen document type. With the ID
        // card base of 343 by 215.37, a 984 px frame is 617 px tall.
        int idCardHeight = (int) (idCardWidth * idCardHeightDP / idCardWidthDP);

       // Top margin for the title: the frame height plus the height-scaled frame top offset plus
       // 32 dp, so the title lands just under the overlay frame.
       int totalTopIdCard = (int)( idCardHeight  + Utils.convertDpToPixel((float)Utils.scaleByHeight(Constants.ID_CARD_FRAME_TOP, getContext()) + 32.0F, getContext()));
        idCardOverlayShape = view.findViewById(R.id.idCardOverlay);
        // The overlay gets the raw type string and draws the matching frame shape itself.
        idCardOverlayShape.setType(EkycModuleManager.ekycInfo.getIdCardType());



        takePhotoImg = view.findViewById(R.id.takePhotoImg);

        takePhotoImg.setOnClickListener((v) -> {
            if (!isTakingPhoto) {
                camera.takePhoto(Constants.BACK_ID_CARD_FILE_NAME);
            }
            isTakingPhoto = true;
        });

        mTextureView = view.findViewById(R.id.textureView);
        // The camera renders into mTextureView, which must be looked up before this call.
        camera = AppCameraFactory.getCamera(getActivity(), mTextureView, Constants.CAMERA_TYPE_BACK);
        // The crop function uses the same passport test as the title and frame, so the saved image
        // matches the frame shown. setOnPhotoReady is chained after it.
        camera.setCroppingImageFunction(EkycModuleManager.ekycInfo.getIdCardType().equalsIgnoreCase(IdCardType.PASSPORT.toString()) ? Utils.getPassportCropFunction(getContext()) : Utils.getIdCardCropFunction(getContext()))
                .setOnPhotoReady((filePath) -> {
            // The path is stored before navigating because the result screen reads it back from
            // ekycInfo as soon as its view is created.
            EkycModuleManager.ekycInfo.setBackIdCardFilePath(filePath);

            BackIdCardResultFragment nextFragment = new BackIdCardResultFragment();

            getFragmentManager()
                    .beginTransaction()
                    .replace(R.id.fragmentContainer, nextFragment)
                    .commit();
        });

        // place the title below the id card frame
        ConstraintSet constraintSet = new ConstraintSet();
        // Cloning copies the container's current constraints, so applyTo changes only the title's
        // top connection.
        constraintSet.clone(container);
        constraintSet.connect(R.id.back_id_card_title, ConstraintSet.TOP, R.id.toolbar, ConstraintSet.BOTTOM, totalTopIdCard);
        constraintSet.applyTo(container);


    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable  ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ekyc_mb_back_id_card_camera_fragment, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The background thread is started before the camera opens; onPause stops it only after
        // closing the camera.
        camera.startBackgroundThread();
        Log.d("CameraDebug", "textureView width: " + mTextureView.getWidth() + ", textureHeight: " + mTextureView.getHeight());
        // When the surface already exists, the camera opens at once with the view's current size.
        // Otherwise the camera's own listener is attached to receive the surface callbacks.
        if (mTextureView.isAvailable()) {
            camera.openCamera(mTextureView.getWidth(), mTextureView.getHeight());
        } else {
            mTextureView.setSurfaceTextureListener(camera.getSurfaceTextureListener());
        }
    }

    @Override
    public void onPause() {
        // Closing comes before stopping the thread, the reverse of the order in onResume.
        camera.closeCamera();
        camera.stopBackgroundThread();
        super.onPause();
    }

    @Override
    public String getStepName() {
        return Constants.STEP_ID_CARD_BACK_TAKE;
    }

    @Override
    public String getSubStepName() {
        // With no sub step, the base class looks up the quit step by the step name alone.
        return null;
    }

    @Override
    public boolean isShowCloseButton() {
        return true;
    }
}
