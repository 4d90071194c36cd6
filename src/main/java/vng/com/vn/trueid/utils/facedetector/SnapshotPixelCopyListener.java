/*
 * Relays the outcome of a PixelCopy request to a SnapshotCallback. On a SUCCESS result, the bitmap
 * supplied at construction, which PixelCopy filled, goes to onBitmapCaptured; any other result
 * code calls onError.
 */
package vng.com.vn.trueid.utils.facedetector;

import android.graphics.Bitmap;
import android.view.PixelCopy;

public class SnapshotPixelCopyListener implements android.view.PixelCopy.OnPixelCopyFinishedListener {
    public final CameraSourcePreview.SnapshotCallback callback;
    public final Bitmap bitmap;

    public SnapshotPixelCopyListener(CameraSourcePreview preview, CameraSourcePreview.SnapshotCallback callback,
                                     Bitmap bitmap) {
        this.callback = callback;
        this.bitmap = bitmap;
    }

    @Override
    public void onPixelCopyFinished(int copyResult) {
        if (copyResult == PixelCopy.SUCCESS) {
            callback.onBitmapCaptured(bitmap);
        } else {
            callback.onError();
        }
    }

}
