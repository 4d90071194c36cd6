/*
 * Adapts camera capture events to Kotlin functions. A saved file goes first to the FileCallback.
 * It is then read into a PhotoResultDomain holding its name, its Base64 content and its decoded
 * bitmap. Errors and release events are forwarded unchanged.
 */
package vn.ai.trueid.sdk;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class FileCaptureCallback implements CaptureCallback {
    public final Function1<PhotoResultDomain,Unit> onResult;
    public final Function1<Exception,Unit> onError;
    public final Function0<Unit> onRelease;
    public final FileCallback fileCallback;

    public FileCaptureCallback(
            Function1<? super PhotoResultDomain,Unit> onResult,
            Function1<? super Exception, Unit> onError,
            Function0<Unit> onRelease,
            FileCallback fileCallback
    ) {
        // The unchecked casts only narrow wildcard types, and they hold because a function that
        // accepts a supertype accepts these arguments.
        this.onResult = (Function1<PhotoResultDomain, Unit>) onResult;
        this.onError = (Function1<Exception, Unit>) onError;
        this.onRelease = onRelease;
        this.fileCallback = fileCallback;
    }

    /**
     * A release event runs the onRelease function.
     */
    @Override
    public void onRelease() {
        this.onRelease.invoke();
    }

    @Override
    public void onSuccess(File file) {
        try {
            // A missing file gives onResult a null instead of an error, so the onResult function
            // must accept null.
            if (file.exists()) {
                this.fileCallback.onFile(file);
                String fileName = file.getName();
                String base64 = SdkUtils.encodeFileBase64(file.getPath());
                Bitmap bitmap = null;
                String path = file.getPath();
                // This checks the same path again. It only differs from the check above if the
                // file disappears in between.
                if (new File(path).exists()) {
                    // decodeFile returns null for bytes that are not an image, which leaves the
                    // bitmap null while the Base64 is still filled.
                    bitmap = BitmapFactory.decodeFile(path);
                }
                PhotoResultDomain result = new PhotoResultDomain(
                        fileName,
                        base64,
                        bitmap
                );
                this.onResult.invoke(result);
            } else {
                this.onResult.invoke(null);
            }
        } catch (Exception e) {
            // Exceptions here go to onResult as null, not to onError. onError only carries errors
            // the camera reports.
            e.printStackTrace();
            this.onResult.invoke(null);
        }
    }

    @Override
    public void onError(Exception e) {
        this.onError.invoke(e);
    }
}
