package vng.com.vn.trueid;

import android.graphics.Bitmap;
import android.os.Handler;
import android.view.PixelCopy;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The device's screen under a camera preview (a device, for the tests): PixelCopy of the preview's surface
 * copies the picture that the camera shows on it, which Robolectric's own screen doesn't draw.
 */
@Implements(PixelCopy.class)
public class CameraScreen {
    /** What the camera shows on the surface, ARGB at the surface's size. */
    static int[] shown;
    static int copies;

    @Implementation
    protected static void request(SurfaceView source, Bitmap dest, PixelCopy.OnPixelCopyFinishedListener listener,
                                  Handler handler) {
        copies++;
        dest.setPixels(shown, 0, dest.getWidth(), 0, 0, dest.getWidth(), dest.getHeight());
        handler.post(() -> listener.onPixelCopyFinished(PixelCopy.SUCCESS));
    }
}
