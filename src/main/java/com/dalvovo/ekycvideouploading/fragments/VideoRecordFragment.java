/*
 * Runs a timed recording. The record button asks the camera to start, and the camera's start
 * callback sets the time origin and begins the step chain on the main-thread handler. Each step
 * shows its prompt, then after STEP_DURATION_MS logs its start and end offsets and runs the next
 * step. Past the last step, finishRecording stops the camera and hands the path and times on. The
 * camera's pause callback and onPause both cancel pending steps through the handler, and
 * currentStep, -1 when idle, feeds getSubStepName.
 */
package com.dalvovo.ekycvideouploading.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dalvovo.ekycvideouploading.Constants;
import com.dalvovo.ekycvideouploading.EkycModuleManager;
import com.dalvovo.ekycvideouploading.R;
import com.dalvovo.ekycvideouploading.components.AppCamera;
import com.dalvovo.ekycvideouploading.components.AppCameraFactory;
import com.dalvovo.ekycvideouploading.components.AutoFitTextureView;
import com.dalvovo.ekycvideouploading.models.VideoRecordInfo;
import com.dalvovo.ekycvideouploading.utils.Utils;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Locale;

/**
 * Records the video with the front camera. Once recording starts it runs Constants.NUM_OF_STEP
 * steps of STEP_DURATION_MS each: turn the head to the side the session asked for, then read its
 * PIN code aloud. Then the recording stops and RecordSuccessFragment gets the video path and the
 * steps' times in the video (recordStepTime, a JSON array of {step, startTime, endTime} in ms).
 * Leaving the screen or losing the window's focus while recording throws the take away.
 */
public class VideoRecordFragment extends BaseScreenFragment implements OnWindowFocusChangeListener {
    /**
     * How long each step's prompt stays up before its end time is logged and the next step starts.
     */
    public static final long STEP_DURATION_MS = 5000;
    /**
     * Indexed by step number, so step 0 is the head turn and step 1 the PIN. These names go into
     * recordStepTime and getSubStepName.
     */
    private static final String[] STEPS = {Constants.STEP_TURN_HEAD, Constants.STEP_PIN};

    /**
     * Main-looper handler, so the delayed step actions touch views on the UI thread.
     * removeCallbacksAndMessages(null) cancels the whole pending chain.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AppCamera camera;
    private AutoFitTextureView mTextureView;
    private TextView guideText;
    private Button recordBtn;
    /**
     * Made anew at each recording start and given one object per finished step.
     */
    private JsonArray stepTimes;
    /**
     * elapsedRealtime when the camera reported the start; every logged time is an offset from it.
     */
    private long recordStartTime;
    /**
     * -1 when no step runs; otherwise an index into STEPS.
     */
    private int currentStep = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ekyc_mb_video_record_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        guideText = view.findViewById(R.id.videoGuideText);
        recordBtn = view.findViewById(R.id.recordBtn);
        mTextureView = view.findViewById(R.id.textureView);

        camera = AppCameraFactory.getCamera(getActivity(), mTextureView, Constants.CAMERA_TYPE_FRONT);
        // Timing starts when the camera reports recording, not on the tap, so the step offsets are
        // measured from the camera's start.
        camera.setOnRecordStartListener(() -> {
            recordStartTime = SystemClock.elapsedRealtime();
            stepTimes = new JsonArray();
            runStep(0);
        }).setOnPauseVideoListener(this::reset);

        recordBtn.setOnClickListener(v -> {
            // Hidden so a second tap cannot start another recording; reset shows it again.
            recordBtn.setVisibility(View.GONE);
            camera.startRecordingVideo();
        });
    }

    private void runStep(int step) {
        // Past the last step the chain ends here instead of posting another delay.
        if (step == Constants.NUM_OF_STEP) {
            finishRecording();
            return;
        }
        currentStep = step;
        VideoRecordInfo info = EkycModuleManager.videoRecordInfo;
        // Locale.ROOT keeps the lower-casing the same whatever the device language; every step
        // after 0 shows the PIN as Utils formats it.
        guideText.setText(step == 0
                ? getString(R.string.video_turn_head, info.getPosition().toLowerCase(Locale.ROOT))
                : getString(R.string.video_read_pin, Utils.getDisplayPinCode(info.getPinCode())));
        // Taken before the delay. For example, a step starting 40 ms after the origin logs
        // startTime 40 and endTime about 5040.
        long startTime = SystemClock.elapsedRealtime() - recordStartTime;
        handler.postDelayed(() -> {
            JsonObject time = new JsonObject();
            time.addProperty("step", STEPS[step]);
            time.addProperty("startTime", startTime);
            time.addProperty("endTime", SystemClock.elapsedRealtime() - recordStartTime);
            stepTimes.add(time);
            runStep(step + 1);
        }, STEP_DURATION_MS);
    }

    private void finishRecording() {
        currentStep = -1;
        // The camera is stopped before getVideoPath is read, and stepTimes then holds one entry
        // per step that ran.
        camera.stopRecordingVideo();
        Bundle bundle = new Bundle();
        bundle.putString("videoPath", camera.getVideoPath());
        bundle.putString("recordStepTime", stepTimes.toString());
        RecordSuccessFragment fragment = new RecordSuccessFragment();
        fragment.setArguments(bundle);
        // Committed without a back-stack entry, so back does not return to a finished take.
        getFragmentManager().beginTransaction().replace(R.id.fragmentContainer, fragment).commit();
    }

    /** The take was thrown away: back to the start. */
    private void reset() {
        // Dropping the pending step stops the chain; a later start callback begins again at step 0
        // with new times.
        handler.removeCallbacksAndMessages(null);
        currentStep = -1;
        guideText.setText(R.string.video_guide);
        recordBtn.setVisibility(View.VISIBLE);
    }

    @Override
    public void onChange(boolean hasFocus) {
        // Only a recording in progress is paused; losing focus while idle does nothing.
        if (!hasFocus && camera.isRecordingVideo()) camera.pauseRecordVideo();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The background thread starts before the camera opens, and onPause stops it only after
        // closing the camera.
        camera.startBackgroundThread();
        // If the surface already exists, the camera opens at its size now; otherwise the camera's
        // surface listener is attached to wait for it.
        if (mTextureView.isAvailable()) {
            camera.openCamera(mTextureView.getWidth(), mTextureView.getHeight());
        } else {
            mTextureView.setSurfaceTextureListener(camera.getSurfaceTextureListener());
        }
    }

    @Override
    public void onPause() {
        // Pausing first discards a take in progress, then pending steps are cancelled so none
        // fires while the screen is away.
        if (camera.isRecordingVideo()) camera.pauseRecordVideo();
        handler.removeCallbacksAndMessages(null);
        camera.closeCamera();
        camera.stopBackgroundThread();
        super.onPause();
    }

    @Override
    public String getStepName() {
        return Constants.STEP_VIDEO_START;
    }

    @Override
    public String getSubStepName() {
        // Follows the running step, for example STEP_PIN while step 1 runs.
        return currentStep < 0 ? null : STEPS[currentStep];
    }

    @Override
    public boolean isShowCloseButton() {
        return true;
    }
}
