/*
 * Stand-in for BigImageViewer's FrescoImageLoader module (com.github.piasy:FrescoImageLoader, not served;
 * BigImageViewer itself is). Only what this SDK calls: with(Context), and the ImageLoader that BigImageView
 * drives. The SDK shows local picture files only, and a local file is its own cache: it is handed to the
 * view as found. Other URIs are not loaded here and fail.
 */
package com.github.piasy.biv.loader.fresco;

import android.content.Context;
import android.net.Uri;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.github.piasy.biv.loader.ImageLoader;
import com.github.piasy.biv.metadata.ImageInfoExtractor;

import java.io.File;
import java.io.FileNotFoundException;

public final class FrescoImageLoader implements ImageLoader {

    private FrescoImageLoader() {
    }

    public static FrescoImageLoader with(Context appContext) {
        if (!Fresco.hasBeenInitialized()) Fresco.initialize(appContext);
        return new FrescoImageLoader();
    }

    @Override
    public void loadImage(int requestId, Uri uri, Callback callback) {
        File file = "file".equals(uri.getScheme()) ? new File(uri.getPath()) : null;
        if (file == null || !file.isFile()) {
            callback.onFail(new FileNotFoundException(String.valueOf(uri)));
            return;
        }
        callback.onCacheHit(ImageInfoExtractor.getImageType(file), file);
        callback.onSuccess(file);
    }

    @Override
    public void prefetch(Uri uri) {
    }

    @Override
    public void cancel(int requestId) {
    }

    @Override
    public void cancelAll() {
    }
}
