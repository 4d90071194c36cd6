/*
 * Lays out one SurfaceView for the camera preview and starts the camera only once a start has been
 * requested and the surface exists. SurfaceCallback tracks whether the surface is available and
 * calls startIfReady when it is created. startIfReady opens the camera and frame thread on the
 * CameraSource, gives the GraphicOverlay the preview size and mirroring, and requests layout.
 * onLayout then sizes the SurfaceView to cover this view at the preview's aspect ratio, centered,
 * cropping the overflow.
 */
package vng.com.vn.trueid.utils.facedetector;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import java.io.IOException;

import vng.com.vn.trueid.CameraSource;

/**
 * Preview the camera image in the screen.
 */
public class CameraSourcePreview extends ViewGroup {
    private static final String Tag = "MIDemoApp:Preview";

    public final Context context;
    public final SurfaceView surfaceView;
    /**
     * Together with surfaceAvailable, this gates startIfReady. It is cleared at the end of a
     * start, so a later start needs it set again.
     */
    public boolean startRequested;
    public boolean surfaceAvailable;
    public CameraSource cameraSource;

    public GraphicOverlay overlay;

    public CameraSourcePreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        startRequested = false;
        surfaceAvailable = false;

        surfaceView = new SurfaceView(context);
        surfaceView.getHolder().addCallback(new SurfaceCallback());
        addView(surfaceView);
    }

    public interface SnapshotCallback {
        void onBitmapCaptured(Bitmap bitmap);
        void onError();
    }

    public class SurfaceCallback implements SurfaceHolder.Callback {
        @Override
        public void surfaceCreated(SurfaceHolder surface) {
            // Marks the surface ready before trying to start, so a start requested earlier runs
            // now. An IOException from opening the preview is only logged.
            surfaceAvailable = true;
            try {
                startIfReady();
            } catch (IOException e) {
                Log.e(Tag, "Could not start camera source.", e);
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder surface) {
            surfaceAvailable = false;
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }
    }

    /**
     * Does nothing unless both flags are true. cameraSource must be assigned by then, because it
     * is used without a null check.
     */
    public final void startIfReady() throws IOException {
        if (startRequested && surfaceAvailable) {
            CameraSource source = cameraSource;
            SurfaceHolder holder = surfaceView.getHolder();
            // Opens the camera and starts the frame processing thread only once.
            synchronized (source) {
                if (source.camera == null) {
                    source.camera = source.createCamera();
                    source.camera.setPreviewDisplay(holder);
                    source.camera.startPreview();
                    source.processingThread = new Thread(source.processingRunnable);
                    // setActive runs before start, so the flag is already true when the new thread
                    // begins.
                    source.processingRunnable.setActive(true);
                    source.processingThread.start();
                }
            }
            requestLayout();

            if (overlay != null) {
                com.google.android.gms.common.images.Size size = cameraSource.previewSize;
                int min = Math.min(size.getWidth(), size.getHeight());
                int max = Math.max(size.getWidth(), size.getHeight());
                boolean isImageFlipped = cameraSource.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
                // The overlay receives the image in display orientation: a 1280x720 preview in
                // portrait is reported as 720 wide and 1280 high. Front-camera images are marked
                // as flipped.
                if (isPortraitMode()) {
                    overlay.setImageSourceInfo(min, max, isImageFlipped);
                } else {
                    overlay.setImageSourceInfo(max, min, isImageFlipped);
                }
                overlay.clear();
            }
            startRequested = false;
        }
    }

    public final boolean isPortraitMode() {
        int orientation = context.getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            return false;
        }
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            return true;
        }

        // Any orientation other than landscape or portrait, such as undefined, is treated as
        // landscape.
        Log.d(Tag, "isPortraitMode returning false by default");
        return false;
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Falls back to 320x240 when there is no source or no preview size yet.
        int width = 320;
        int height = 240;
        if (cameraSource != null) {
            com.google.android.gms.common.images.Size size = cameraSource.previewSize;
            if (size != null) {
                width = size.getWidth();
                height = size.getHeight();
            }
        }

        // Swap width and height sizes when in portrait
        if (isPortraitMode()) {
            int tmp = width;
            // noinspection SuspiciousNameCombination
            width = height;
            height = tmp;
        }

        final float previewAspectRatio = (float) width / height;
        final float canvasAspectRatio = (float)(right - left) / (float)(bottom - top);

        // Center-crop fit: take a 720x1280 portrait preview (ratio 0.5625) in a 1080x1800 view
        // (ratio 0.6). The else branch gives extra = (1920 - 1800) / 2 = 60, so the surface spans
        // -60 to 1860 and 60 pixels are hidden at top and bottom. A wider preview instead
        // overflows left and right.
        if (previewAspectRatio > canvasAspectRatio) {
            int extra = (int)(previewAspectRatio * (bottom - top) - (right - left)) / 2;
            surfaceView.layout(-extra, 0, (right - left) + extra, bottom - top);
        } else {
            int extra = (int)((right - left) / previewAspectRatio - (bottom - top)) / 2;
            surfaceView.layout(0, -extra, (right - left), (bottom - top) + extra);
        }
    }
}
