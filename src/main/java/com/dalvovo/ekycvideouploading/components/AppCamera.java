/*
 * Defines the camera contract that concrete cameras implement: opening, closing, video recording,
 * photo capture and a background thread. The base class holds five optional callbacks behind
 * fluent setters and plain getters. It never calls these callbacks itself, so subclasses are left
 * to fetch and fire them.
 */
package com.dalvovo.ekycvideouploading.components;

import android.graphics.Bitmap;
import android.view.TextureView;

public abstract class AppCamera {

    /**
     * All five callback fields start null and stay null until their setter runs.
     */
    private CroppingImageFunction croppingImageFunction;
    private OnCameraOpen onCameraOpenListener;

    private OnRecordStart onRecordStartListener;

    private OnPauseVideo onPauseVideoListener;

    private OnPhotoReady onPhotoReady;

    public abstract void openCamera(int width, int height);

    public abstract void closeCamera();
    public abstract boolean isRecordingVideo();

    public abstract void stopRecordingVideo();

    public abstract void pauseRecordVideo();

    public abstract void startRecordingVideo();

    public abstract void startBackgroundThread();

    public abstract void stopBackgroundThread();

    public abstract void takePhoto(String filePath);

    public abstract TextureView.SurfaceTextureListener getSurfaceTextureListener();

    public abstract String getVideoPath();

    public CroppingImageFunction getCroppingImageFunction() {
        return croppingImageFunction;
    }

    /**
     * The setters return this typed as AppCamera, so calls that exist only on a subclass must come
     * before the chain or need a cast.
     */
    public AppCamera setCroppingImageFunction(CroppingImageFunction croppingImageFunction) {
        this.croppingImageFunction = croppingImageFunction;
        return this;
    }

    public AppCamera setOnCameraOpenListener(OnCameraOpen listener) {
        this.onCameraOpenListener = listener;
        return this;
    }

    public AppCamera setOnRecordStartListener(OnRecordStart recordStartListener) {
        this.onRecordStartListener = recordStartListener;
        return this;
    }

    public AppCamera setOnPauseVideoListener(OnPauseVideo listener) {
        this.onPauseVideoListener = listener;
        return this;
    }

    /**
     * Returns null when no listener has been set, so callers must null-check before invoking it.
     */
    public OnCameraOpen getOnCameraOpenListener() {
        return this.onCameraOpenListener;
    }
    public OnRecordStart getOnRecordStartListener() {
        return this.onRecordStartListener;
    }

    public OnPauseVideo getOnPauseVideoListener() {
        return this.onPauseVideoListener;
    }

    public AppCamera setOnPhotoReady(OnPhotoReady photoReady) {
        this.onPhotoReady = photoReady;
        return this;
    }

    /**
     * Null until setOnPhotoReady runs; the getter does no default substitution.
     */
    public OnPhotoReady getOnPhotoReady() {
        return this.onPhotoReady;
    }

    /**
     * Maps a byte array to a Bitmap, or null when it can't be read; this base class never calls it
     * itself.
     */
    public interface CroppingImageFunction {
        Bitmap crop(byte[] data);
    }


    public interface OnCameraOpen{
        void onOpen();
    }

    public interface OnRecordStart{
        void onStart();
    }

    public interface OnPauseVideo{
        void onPause();
    }

    public interface OnPhotoReady{
        void onReady(String imagePath);
    }
}
