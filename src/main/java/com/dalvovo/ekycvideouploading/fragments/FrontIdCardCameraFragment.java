/*
 * Shows the rear camera preview behind a document-shaped overlay so the user can photograph the
 * front of an ID card or passport. onViewCreated uses the document type in
 * EkycModuleManager.ekycInfo to pick the title, the frame proportions and the crop function. It
 * builds the camera through AppCameraFactory and moves the title below the frame with a
 * ConstraintSet. onResume starts the camera's thread and device and onPause stops them, so each
 * visible period has its own session. When the cropped photo is ready, its path is stored in
 * ekycInfo and FrontIdCardResultFragment replaces this screen and reads that path.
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

public class FrontIdCardCameraFragment extends BaseScreenFragment {

    /**
     * Set on the first shutter tap so later taps do not call takePhoto again; a new instance, such
     * as the one the result screen's retake creates, starts at false.
     */
    private boolean isTakingPhoto = false;
    private AutoFitTextureView mTextureView;

    private TextView frontIdCardTitlle;
    private ImageView takePhotoImg;
    private ConstraintLayout container;

    private IdCardOverlayShape idCardOverlayShape;

    /**
     * Created in onViewCreated and used by onResume and onPause, so those rely on the view having
     * been created first.
     */
    private AppCamera camera;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ekyc_mb_front_id_card_camera_fragment, container, false);
    }

    @Override
    public void logQuitStep(String step, String subStep){
        super.logQuitStep(step, subStep);
    }

    @Override
    public void onPressClose(String step, String subStep){
        super.onPressClose(step, subStep);
    }

    @Override public void onViewCreated(View view, Bundle savedInstanceState){
        super.onViewCreated(view, savedInstanceState);

        container = view.findViewById(R.id.container);
        frontIdCardTitlle = view.findViewById(R.id.font_id_card_title);
        // Compared case-insensitively with the PASSPORT name; any other value is treated as an ID
        // card, and a null type would throw on equalsIgnoreCase.
        String idCardType = EkycModuleManager.ekycInfo.getIdCardType();
        if (idCardType.equalsIgnoreCase(IdCardType.PASSPORT.toString())) {
            frontIdCardTitlle.setText(getContext().getResources().getString(R.string.front_passport_title));
        } else {
            frontIdCardTitlle.setText(getContext().getResources().getString(R.string.font_id_card_title));
        }

        // The base sizes only fix the frame's aspect ratio; its absolute size comes from the
        // screen width below.
        double width = Constants.ID_CARD_BASE_WIDTH;
        double height = Constants.ID_CARD_BASE_HEIGHT;

        if (idCardType.equalsIgnoreCase(IdCardType.PASSPORT.toString())) {
            width = Constants.PASSPORT_BASE_WIDTH;
            height = Constants.PASSPORT_BASE_HEIGHT;
        }

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int screenWidth = displayMetrics.widthPixels;

        //Get card dimension by remove padding
        int idCardWidth = (int)(screenWidth - Utils.convertDpToPixel(32, getContext()));
        // The frame spans the screen width less 32 dp and keeps the document ratio. For example,
        // 1080 px less 84 px (32 dp at 2.625 density) gives 996 px wide; with the ID card base of
        // 343 by 215.37 that is 625 px high.
        int idCardHeight = (int)(idCardWidth * height / width);

        //Top padding to put title
        float titleTopPadding = Utils.convertDpToPixel((float) Utils.scaleByHeight(Constants.ID_CARD_FRAME_TOP, getContext()) + 32, getContext());
        // The title's margin from the toolbar is the frame's top offset plus 32 dp plus the frame
        // height, so the title lands just under the overlay frame.
        int titleTopMargin = (int)(titleTopPadding + idCardHeight);

        idCardOverlayShape = view.findViewById(R.id.idCardOverlay);
        // The overlay gets the raw type string and chooses its frame shape from it.
        idCardOverlayShape.setType(EkycModuleManager.ekycInfo.getIdCardType());

        takePhotoImg = view.findViewById(R.id.takePhotoImg);
        takePhotoImg.setOnClickListener(v -> {
            // The flag is set after the check, so only the first tap starts a capture.
            if (!isTakingPhoto){
                camera.takePhoto(Constants.FRONT_ID_CARD_FILE_NAME);
            }
            isTakingPhoto = true;
        });


        mTextureView = view.findViewById(R.id.textureView);
        // The factory gets the TextureView the preview draws into and the constant that selects
        // the rear camera.
        camera = AppCameraFactory.getCamera(this.getActivity(), mTextureView, Constants.CAMERA_TYPE_BACK);

        // Set crop function
        String typeId = EkycModuleManager.ekycInfo.getIdCardType();
        // The crop function is chosen by document type, ignoring case like the frame above; every
        // other type gets the ID card crop.
        if (typeId.equalsIgnoreCase(IdCardType.PASSPORT.toString())) {
            camera.setCroppingImageFunction(Utils.getPassportCropFunction(getContext()));
        } else {
            camera.setCroppingImageFunction(Utils.getIdCardCropFunction(getContext()));
        }

        // Set OnPhotoReady which will handle result file path after crop has been done
        camera.setOnPhotoReady(filePath -> {
            // The path must be stored before the result fragment is built, because that fragment
            // reads it from ekycInfo in onViewCreated.
            EkycModuleManager.ekycInfo.setFrontIdCardFilePath(filePath);
            FrontIdCardResultFragment frontIdCardResultFragment = new FrontIdCardResultFragment();
            getFragmentManager().beginTransaction().replace(R.id.fragmentContainer, frontIdCardResultFragment).commit();
        });

        ConstraintSet constraintSet= new ConstraintSet();
        // clone copies the layout's current constraints, so connect changes only the title's top
        // link and applyTo keeps everything else.
        constraintSet.clone(container);
        constraintSet.connect(R.id.font_id_card_title, ConstraintSet.TOP, R.id.toolbar, ConstraintSet.BOTTOM, titleTopMargin);
        constraintSet.applyTo(container);
    }

    @Override
    public void onResume(){
        super.onResume();
        // The background thread starts before the camera opens. If the surface already exists, the
        // camera opens at once; otherwise the camera's listener opens it when the surface becomes
        // available.
        camera.startBackgroundThread();
        Log.d("dev.debug", "textureView width: "+mTextureView.getWidth()+ ", textureHeight: "+mTextureView.getHeight());
        if (mTextureView.isAvailable()) {
            camera.openCamera(mTextureView.getWidth(), mTextureView.getHeight());
        } else {
            mTextureView.setSurfaceTextureListener(camera.getSurfaceTextureListener());
        }
    }

    @Override
    public void onPause() {
        // Closing runs in reverse order of onResume: the device closes first, then its background
        // thread stops.
        camera.closeCamera();
        camera.stopBackgroundThread();
        super.onPause();
    }

    @Override
    public String getStepName() {
        return Constants.STEP_ID_CARD_FRONT_TAKE;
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
