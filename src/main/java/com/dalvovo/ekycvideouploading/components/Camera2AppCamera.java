/*
 * Wraps Camera2 for the SDK's screens. startBackgroundThread must run first, because its handler
 * receives every camera, session and ImageReader callback. When the TextureView's surface is
 * ready, openCamera picks the first camera facing the requested way, prepares a JPEG ImageReader
 * and opens the device. onOpened then builds a preview session that holds both the preview surface
 * and the reader. takePhoto sends one still capture to the reader, whose listener passes the bytes
 * to savePhoto. startRecordingVideo replaces that session with one that also feeds a
 * MediaRecorder, and stopping or pausing restores the preview session. cameraDevice,
 * captureSession and the recorder are shared between the main thread and the background thread,
 * and screen listeners are always posted to the main thread.
 */
package com.dalvovo.ekycvideouploading.components;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.media.Image;
import android.media.ImageReader;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;

import androidx.annotation.NonNull;

import com.dalvovo.ekycvideouploading.Constants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;

/**
 * The camera of the SDK's screens (Camera2): a preview on the TextureView, JPEG pictures through an
 * ImageReader (cropped by the screen's crop function, saved as <name>.jpg in the app's files) and
 * video with sound through a MediaRecorder (saved as Constants.VIDEO_FILENAME.mp4). Callbacks to the
 * screen run on the main thread.
 */
class Camera2AppCamera extends AppCamera {
    private static final String TAG = Constants.LOG_TAG;
    /** The preview and video size: 16:9 like Constants.PHOTO_WIDTH x PHOTO_HEIGHT, landscape as sensors are. */
    private static final int VIDEO_WIDTH = 1280;
    private static final int VIDEO_HEIGHT = 720;

    private final Activity activity;
    private final AutoFitTextureView textureView;
    private final int lensFacing;
    /**
     * Camera callbacks arrive on the background thread; this handler moves the screen's listeners
     * onto the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Created by startBackgroundThread and dropped by stopBackgroundThread. backgroundHandler is
     * passed to every Camera2 and ImageReader call.
     */
    private HandlerThread backgroundThread;
    private Handler backgroundHandler;
    /**
     * Set by the surface listener or read from the view in openCamera, and cleared when the
     * surface is destroyed; startPreview and startRecordingVideo do nothing while it is null.
     */
    private SurfaceTexture previewTexture;
    private CameraDevice cameraDevice;
    private CameraCaptureSession captureSession;
    private ImageReader imageReader;
    private MediaRecorder mediaRecorder;
    /**
     * The sensor's rotation in degrees (0 when not reported), used both as the JPEG orientation
     * and as the recorder's orientation hint.
     */
    private int sensorOrientation;
    /**
     * Set true on the background thread only after the recorder has started, and read from the
     * main thread, hence volatile.
     */
    private volatile boolean recordingVideo;
    /**
     * savePhoto reads the name current when the JPEG arrives, so a second takePhoto before the
     * first picture is saved renames that picture.
     */
    private String photoName;
    /**
     * Every recording writes to the same file in the app's files directory, so a new one replaces
     * the last; pauseRecordVideo deletes it.
     */
    private String videoPath;

    private final TextureView.SurfaceTextureListener surfaceTextureListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(@NonNull SurfaceTexture surface, int width, int height) {
            previewTexture = surface;
            openCamera(width, height);
        }

        @Override
        public void onSurfaceTextureSizeChanged(@NonNull SurfaceTexture surface, int width, int height) {
        }

        @Override
        public boolean onSurfaceTextureDestroyed(@NonNull SurfaceTexture surface) {
            // Returning true lets the TextureView release the SurfaceTexture; the null keeps later
            // preview and recording calls from using it.
            previewTexture = null;
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(@NonNull SurfaceTexture surface) {
        }
    };

    private final CameraDevice.StateCallback stateCallback = new CameraDevice.StateCallback() {
        @Override
        public void onOpened(@NonNull CameraDevice camera) {
            cameraDevice = camera;
            // The preview is started before the open listener is posted, so the screen sees the
            // camera only once a session is being built.
            startPreview();
            if (getOnCameraOpenListener() != null) mainHandler.post(() -> getOnCameraOpenListener().onOpen());
        }

        @Override
        public void onDisconnected(@NonNull CameraDevice camera) {
            // The device is cleared so that startPreview, startRecordingVideo and createSession's
            // onConfigured do nothing until the camera is opened again.
            camera.close();
            cameraDevice = null;
        }

        @Override
        public void onError(@NonNull CameraDevice camera, int error) {
            Log.d(TAG, "Camera error " + error);
            camera.close();
            cameraDevice = null;
        }
    };

    Camera2AppCamera(Activity activity, AutoFitTextureView textureView, int lensFacing) {
        this.activity = activity;
        this.textureView = textureView;
        this.lensFacing = lensFacing;
    }

    @Override
    public void openCamera(int width, int height) {
        // Covers the case where the surface already existed before the listener was attached and
        // openCamera was called directly.
        if (previewTexture == null) previewTexture = textureView.getSurfaceTexture();
        CameraManager manager = activity.getSystemService(CameraManager.class);
        try {
            for (String cameraId : manager.getCameraIdList()) {
                CameraCharacteristics characteristics = manager.getCameraCharacteristics(cameraId);
                Integer facing = characteristics.get(CameraCharacteristics.LENS_FACING);
                // Cameras that do not report their facing are skipped; only the first camera that
                // matches is used.
                if (facing == null || facing != lensFacing) continue;
                Integer orientation = characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
                sensorOrientation = orientation == null ? 0 : orientation;
                // Height and width are swapped because the sensor is landscape and the screen
                // portrait. For example, a 1080x2000 space measures to 1125x2000, and the overflow
                // is cut off.
                textureView.setAspectRatio(VIDEO_HEIGHT, VIDEO_WIDTH);
                // Swapped like the view. The reader holds at most 2 images, which is why each one
                // is closed as soon as its bytes are copied.
                imageReader = ImageReader.newInstance(Constants.PHOTO_HEIGHT, Constants.PHOTO_WIDTH, ImageFormat.JPEG, 2);
                imageReader.setOnImageAvailableListener(reader -> {
                    // acquireLatestImage skips older queued images; the listener returns when none
                    // is available.
                    Image image = reader.acquireLatestImage();
                    if (image == null) return;
                    ByteBuffer buffer = image.getPlanes()[0].getBuffer();
                    byte[] jpeg = new byte[buffer.remaining()];
                    buffer.get(jpeg);
                    image.close();
                    savePhoto(jpeg);
                }, backgroundHandler);
                manager.openCamera(cameraId, stateCallback, backgroundHandler);
                // The return skips the "no camera" log once a match has been opened.
                return;
            }
            Log.d(TAG, "No camera facing " + lensFacing);
        } catch (CameraAccessException | SecurityException e) {
            Log.d(TAG, "Cannot open the camera: " + e);
        }
    }

    @Override
    public void closeCamera() {
        // The session is closed before the device, then the reader, then the recorder, which is
        // released without stop().
        closeSession();
        if (cameraDevice != null) {
            cameraDevice.close();
            cameraDevice = null;
        }
        if (imageReader != null) {
            imageReader.close();
            imageReader = null;
        }
        releaseRecorder();
        recordingVideo = false;
    }

    private void closeSession() {
        if (captureSession != null) {
            captureSession.close();
            captureSession = null;
        }
    }

    private void releaseRecorder() {
        if (mediaRecorder != null) {
            mediaRecorder.release();
            mediaRecorder = null;
        }
    }

    /** Shows the preview and readies the ImageReader for pictures. */
    private void startPreview() {
        // Both the open device and the surface are needed; each path that supplies one of them
        // leads back here.
        if (cameraDevice == null || previewTexture == null) return;
        previewTexture.setDefaultBufferSize(VIDEO_WIDTH, VIDEO_HEIGHT);
        // The reader's surface is part of the session so that takePhoto can capture without
        // reconfiguring, but only the preview is a repeating target.
        createSession(CameraDevice.TEMPLATE_PREVIEW, Arrays.asList(new Surface(previewTexture), imageReader.getSurface()), false);
    }

    private void createSession(int template, List<Surface> surfaces, boolean record) {
        // Any earlier session is closed first, since a device holds one session at a time.
        closeSession();
        try {
            CaptureRequest.Builder builder = cameraDevice.createCaptureRequest(template);
            // surfaces[0] is always the preview; surfaces[1] gets repeating frames only when
            // recording.
            builder.addTarget(surfaces.get(0));
            if (record) builder.addTarget(surfaces.get(1));
            builder.set(CaptureRequest.CONTROL_MODE, CaptureRequest.CONTROL_MODE_AUTO);
            cameraDevice.createCaptureSession(surfaces, new CameraCaptureSession.StateCallback() {
                @Override
                public void onConfigured(@NonNull CameraCaptureSession session) {
                    // The device was closed while the session was being configured, so the new
                    // session is ignored.
                    if (cameraDevice == null) return;
                    captureSession = session;
                    try {
                        session.setRepeatingRequest(builder.build(), null, backgroundHandler);
                    } catch (CameraAccessException e) {
                        Log.d(TAG, "Cannot start the preview: " + e);
                        return;
                    }
                    if (record) {
                        // The recorder starts only once the repeating request feeds its surface,
                        // and recordingVideo becomes true only after that.
                        mediaRecorder.start();
                        recordingVideo = true;
                        if (getOnRecordStartListener() != null) mainHandler.post(() -> getOnRecordStartListener().onStart());
                    }
                }

                @Override
                public void onConfigureFailed(@NonNull CameraCaptureSession session) {
                    // Nothing starts on failure: recordingVideo stays false and the prepared
                    // recorder stays unused.
                    Log.d(TAG, "Camera session failed");
                }
            }, backgroundHandler);
        } catch (CameraAccessException e) {
            Log.d(TAG, "Cannot start the camera session: " + e);
        }
    }

    @Override
    public boolean isRecordingVideo() {
        return recordingVideo;
    }

    @Override
    public void startRecordingVideo() {
        // A repeated call is ignored while recording, and so is any call before the camera and
        // surface are ready.
        if (cameraDevice == null || previewTexture == null || recordingVideo) return;
        videoPath = new File(activity.getFilesDir(), Constants.VIDEO_FILENAME + ".mp4").getAbsolutePath();
        mediaRecorder = new MediaRecorder();
        // MediaRecorder needs the sources before the output format, and the file, encoders, size
        // and rate after it, all before prepare.
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mediaRecorder.setOutputFile(videoPath);
        mediaRecorder.setVideoEncodingBitRate(Constants.VIDEO_BIT_RATE);
        mediaRecorder.setVideoFrameRate(Constants.VIDEO_FPS);
        // Matches the preview buffer, so the recorder's surface gets frames of the size it was
        // prepared for.
        mediaRecorder.setVideoSize(VIDEO_WIDTH, VIDEO_HEIGHT);
        mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        // Only writes a rotation into the MP4 metadata; the frames themselves stay in sensor
        // orientation.
        mediaRecorder.setOrientationHint(sensorOrientation);
        try {
            mediaRecorder.prepare();
        } catch (IOException e) {
            Log.d(TAG, "Cannot prepare the recorder: " + e);
            // On failure the recorder is released and the preview session is left as it was.
            releaseRecorder();
            return;
        }
        previewTexture.setDefaultBufferSize(VIDEO_WIDTH, VIDEO_HEIGHT);
        createSession(CameraDevice.TEMPLATE_RECORD, Arrays.asList(new Surface(previewTexture), mediaRecorder.getSurface()), true);
    }

    @Override
    public void stopRecordingVideo() {
        if (!recordingVideo) return;
        recordingVideo = false;
        // The session is closed first so that no frames reach the recorder after stop.
        closeSession();
        mediaRecorder.stop();
        releaseRecorder();
        // A new preview session replaces the recording one; the video stays at videoPath.
        startPreview();
    }

    /** Stops the recording and throws the take away: the screen starts the video again. */
    @Override
    public void pauseRecordVideo() {
        if (!recordingVideo) return;
        recordingVideo = false;
        closeSession();
        try {
            // stop throws a RuntimeException when no valid data was recorded; here it is only
            // logged.
            mediaRecorder.stop();
        } catch (RuntimeException e) {
            Log.d(TAG, "Nothing was recorded");
        }
        releaseRecorder();
        // The partial file is deleted before the screen is told, so the next recording starts on a
        // fresh file.
        new File(videoPath).delete();
        if (getOnPauseVideoListener() != null) mainHandler.post(() -> getOnPauseVideoListener().onPause());
        startPreview();
    }

    @Override
    public void startBackgroundThread() {
        backgroundThread = new HandlerThread("EkycCamera");
        backgroundThread.start();
        // Bound to the new thread's looper; camera calls made before this get a null handler.
        backgroundHandler = new Handler(backgroundThread.getLooper());
    }

    @Override
    public void stopBackgroundThread() {
        // quitSafely lets messages already queued run before the looper stops.
        backgroundThread.quitSafely();
        backgroundThread = null;
        backgroundHandler = null;
    }

    @Override
    public void takePhoto(String filePath) {
        photoName = filePath;
        // The name is kept even when there is no session yet, but then no picture is taken and
        // onReady never fires.
        if (captureSession == null) return;
        try {
            CaptureRequest.Builder builder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE);
            builder.addTarget(imageReader.getSurface());
            // Asks the camera to rotate the JPEG by the sensor's angle, matching the video's
            // orientation hint.
            builder.set(CaptureRequest.JPEG_ORIENTATION, sensorOrientation);
            captureSession.capture(builder.build(), null, backgroundHandler);
        } catch (CameraAccessException e) {
            Log.d(TAG, "Cannot take the picture: " + e);
        }
    }

    /** The picture the camera took: cropped, saved under the name takePhoto was given, handed to the screen. */
    void savePhoto(byte[] jpeg) {
        // The screen's crop function gets the raw JPEG bytes; without one, the whole picture is
        // decoded.
        Bitmap bitmap = getCroppingImageFunction() != null ? getCroppingImageFunction().crop(jpeg)
                : BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        if (bitmap == null) {
            Log.d(TAG, "Cannot read the picture");
            return;
        }
        File file = new File(activity.getFilesDir(), photoName + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The bitmap is compressed again at quality 90 and overwrites any earlier file with
            // the same name.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            Log.d(TAG, "Cannot save the picture: " + e);
            return;
        }
        // The main thread gets the absolute path only after the file is written; every failure
        // above returns without calling onReady.
        if (getOnPhotoReady() != null) mainHandler.post(() -> getOnPhotoReady().onReady(file.getAbsolutePath()));
    }

    @Override
    public TextureView.SurfaceTextureListener getSurfaceTextureListener() {
        return surfaceTextureListener;
    }

    @Override
    public String getVideoPath() {
        // Returns the last path set by startRecordingVideo, even after pauseRecordVideo has
        // deleted that file.
        return videoPath;
    }
}
