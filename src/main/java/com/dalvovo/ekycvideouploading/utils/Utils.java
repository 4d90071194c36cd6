/*
 * Static helpers shared by the eKYC screens. They convert between dp and pixels, scale sizes
 * against an 812 by 375 dp design, build GET query strings for RequestManager, fix camera JPEG
 * orientation from EXIF and crop captures to the on-screen ID card, passport or selfie frame. They
 * also handle dialogs, the keyboard, connectivity and fragment navigation. The crop functions rely
 * on rotateBitmap and scaleByHeight and must see the same display metrics as the camera screen
 * whose frame they mirror. showLoading and hideLoading share one static dialog, so calls must
 * alternate show then hide.
 */
package com.dalvovo.ekycvideouploading.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AlertDialog;
import androidx.exifinterface.media.ExifInterface;
import androidx.fragment.app.FragmentManager;

import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.dalvovo.ekycvideouploading.Constants;
import com.dalvovo.ekycvideouploading.R;
import com.dalvovo.ekycvideouploading.components.AppCamera;
import com.dalvovo.ekycvideouploading.fragments.VerifyFailedFragment;
import com.dalvovo.ekycvideouploading.models.AppNetworkResponse;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class Utils {
    /**
     * The one loading dialog shared by showLoading and hideLoading; non-null means one is on
     * screen. It holds a reference to the Context it was created with until hideLoading clears it.
     */
    static ProgressDialog loadingDialog;

    /**
     * Splits the code into single characters and joins them with dashes, e.g. "1234" gives
     * "1-2-3-4". Empty elements that split("") can yield are skipped, and "" gives "".
     */
    public static String getDisplayPinCode(String stringPinCode) {
        String pinCode[] = stringPinCode.split("");
        StringBuilder displayPinCode = new StringBuilder();
        for (int i = 0; i < pinCode.length; i++) {
            String s = pinCode[i];
            if (s != null && !s.isEmpty()) {
                if (i < pinCode.length - 1)
                    displayPinCode.append(s).append("-");
                else
                    displayPinCode.append(s);
            }
        }
        return displayPinCode.toString();
    }

    public static float convertDpToPixel(float dp, Context context){
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // Multiplies by the density scale, e.g. 16 dp at density 2.0 gives 32 px.
        return dp * metrics.density;
    }

    public static float convertPixelsToDp(float px, Context context){
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // densityDpi / 160 is the density scale, so at 320 dpi the divisor is 2 and 64 px gives 32
        // dp.
        return px / ((float) metrics.densityDpi / 160f);
    }

    public interface Callback {
        void onCallback();
    }

    //show the error dialog
    public static void showErrorDialog(Context ctx, String message, Callback callback) {
        AlertDialog dialog = new AlertDialog.Builder(ctx)
                .setTitle(R.string.notification)
                .setMessage(message)
                .setPositiveButton(R.string.close, (dialogInterface, i) -> {
                    if (ctx instanceof Activity) {
                        ((Activity)ctx).finish();
                        if (callback != null) {
                            callback.onCallback();
                        }
                    }
                }).create();
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Joins entries in the map's iteration order as key=value separated by "&", with no leading
     * "?" and values added as given. {a=1, b=2} may give "a=1&b=2", and an empty map gives "".
     */
    public static String getEncodedParamString(Map<String, String> params) {
        StringBuilder paramString = new StringBuilder();
        int i = 0;
        int paramSize = params.size();
        for (String pKey : params.keySet()) {
            if (i < paramSize - 1) {
                paramString.append(pKey).append("=").append(params.get(pKey)).append("&");
            } else {
                paramString.append(pKey).append("=").append(params.get(pKey));
            }
            i++;
        }
        return paramString.toString();
    }

    public static Uri getUriForResource(int resourceId) {
        return ImageRequestBuilder.newBuilderWithResourceId(resourceId).build().getSourceUri();
    }

    public static double scaleByHeight(double height, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // The factor is the screen height in dp divided by the 812 dp design height; e.g. 1624 px
        // at density 2 is 812 dp, so sizes pass through unchanged.
        float dh = metrics.heightPixels / metrics.density;
        float WINDOW_HEIGHT = 812;
        return height * (dh / WINDOW_HEIGHT);
    }

    public static double scaleByWidth(double width, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // Works like scaleByHeight but against a 375 dp design width; 1080 px at density 3 is 360
        // dp, so 100 becomes 96.
        float dw = metrics.widthPixels / metrics.density;
        float WINDOW_WIDTH = 375;
        return width * (dw / WINDOW_WIDTH);
    }

    public static byte[] imageToByte(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Quality 100 gives the least JPEG loss; the bitmap itself is not changed.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        return baos.toByteArray();
    }

    /**
     * This decodes the bytes and reads the EXIF orientation from the same bytes. Normal, undefined
     * or unknown orientations return the decoded bitmap unchanged. It returns null when the bytes
     * are not an image, on OutOfMemoryError or IOException; the crop functions then return null.
     */
    public static Bitmap rotateBitmap(byte[] image) {
        try {
            Bitmap mBitmap = BitmapFactory.decodeByteArray(image, 0, image.length, null);
            if (mBitmap == null) return null;
            InputStream imageStream = new ByteArrayInputStream(image);
            ExifInterface exif = new ExifInterface(imageStream);
            int rotation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
            Matrix matrix = new Matrix();
            // Mirrored orientations combine a rotation with a horizontal flip, and postScale(-1,
            // 1) applies that flip after the rotation.
            switch (rotation) {
                case ExifInterface.ORIENTATION_NORMAL: {
                    return mBitmap;
                }
                case ExifInterface.ORIENTATION_FLIP_HORIZONTAL: {
                    matrix.setScale(-1, 1);
                    break;
                }
                case ExifInterface.ORIENTATION_ROTATE_180: {
                    matrix.setRotate(180);
                    break;
                }
                case ExifInterface.ORIENTATION_FLIP_VERTICAL: {
                    matrix.setRotate(180);
                    matrix.postScale(-1, 1);
                    break;
                }
                case ExifInterface.ORIENTATION_TRANSPOSE: {
                    matrix.setRotate(90);
                    matrix.postScale(-1, 1);
                    break;
                }
                case ExifInterface.ORIENTATION_ROTATE_90: {
                    matrix.setRotate(90);
                    break;
                }
                case ExifInterface.ORIENTATION_TRANSVERSE: {
                    matrix.setRotate(-90);
                    matrix.postScale(-1, 1);
                    break;
                }
                case ExifInterface.ORIENTATION_ROTATE_270: {
                    matrix.setRotate(-90);
                    break;
                }
                default:
                    return mBitmap;
            }
            // The filter flag smooths the transformed pixels. For the 90 and 270 degree cases the
            // result's width and height are swapped relative to the decoded image.
            Bitmap adjustedBitmap = Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(), mBitmap.getHeight(), matrix, true);
            // The source is recycled only after the copy exists, so callers hold only the upright
            // bitmap.
            mBitmap.recycle();
            return adjustedBitmap;
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } catch (IOException ioe) {
            Log.d(Constants.LOG_TAG, "Rotate Image IOException");
            ioe.printStackTrace();
        }
        return null;
    }

    public static AppCamera.CroppingImageFunction getIdCardCropFunction(Context context) {
        return (image) -> {
            Bitmap tmpImage = Utils.rotateBitmap(image);
            if (tmpImage == null) return null;
            Resources resources = context.getResources();
            DisplayMetrics metrics = resources.getDisplayMetrics();
            double screenWidth = (double) metrics.widthPixels / metrics.density;

            // Frame top in dp: the toolbar height plus the frame offset scaled to this screen's
            // height.
            double frameTop = Constants.TOOLBAR_HEIGHT + scaleByHeight(Constants.ID_CARD_FRAME_TOP, context);

            // scale
            // screen width: width of frame in screen actually
            // tmpImage.width(): width of image captured by camera (big image)
            // frame size = screenWidth - 2 * 16 (margin: 16)
            double scale = tmpImage.getWidth() / screenWidth;
            // Example: a 360 dp wide screen and a 1440 px image give scale 4. The frame is then
            // (360 - 32) * 4 = 1312 px wide with its left edge at (1440 - 1312) / 2 = 64 and its
            // top at frameTop * 4, and its height follows the card's base aspect ratio. The
            // rectangle must fit inside the image, or createBitmap throws
            // IllegalArgumentException.
            double frameWidth = (screenWidth - 32) * scale;
            double frameHeight = frameWidth * Constants.ID_CARD_BASE_HEIGHT / Constants.ID_CARD_BASE_WIDTH;

            Bitmap bitmap = Bitmap.createBitmap(
                tmpImage,
                (int)Math.floor((tmpImage.getWidth() - frameWidth) / 2),
                (int)Math.floor(frameTop * scale),
                (int)Math.floor(frameWidth),
                (int)Math.floor(frameHeight)
            );

            // The crop is stretched to the fixed output size whatever the capture resolution.
            return Bitmap.createScaledBitmap(bitmap, Constants.OUTPUT_ID_CARD_IMAGE_WIDTH, Constants.OUTPUT_ID_CARD_IMAGE_HEIGHT, true);
        };
    }

    public static AppCamera.CroppingImageFunction getPassportCropFunction(Context context) {
        // Crops like the ID card function but uses the passport aspect ratio and output size; the
        // frame top still comes from Constants.ID_CARD_FRAME_TOP.
        return (image) -> {
            Bitmap tmpImage = Utils.rotateBitmap(image);
            if (tmpImage == null) return null;
            Resources resources = context.getResources();
            DisplayMetrics metrics = resources.getDisplayMetrics();
            double screenWidth = (double) metrics.widthPixels / metrics.density;

            double frameTop = Constants.TOOLBAR_HEIGHT + scaleByHeight(Constants.ID_CARD_FRAME_TOP, context);

            // scale
            // screen width: width of frame in screen actually
            // tmpImage.width(): width of image captured by camera (big image)
            // frame size = screenWidth - 2 * 16 (margin: 16)
            double scale = tmpImage.getWidth() / screenWidth;
            double frameWidth = (screenWidth - 32) * scale;
            double frameHeight = frameWidth * Constants.PASSPORT_BASE_HEIGHT / Constants.PASSPORT_BASE_WIDTH;

            Bitmap bitmap = Bitmap.createBitmap(
                    tmpImage,
                    (int)Math.floor((tmpImage.getWidth() - frameWidth) / 2),
                    (int)Math.floor(frameTop * scale),
                    (int)Math.floor(frameWidth),
                    (int)Math.floor(frameHeight)
            );

            return Bitmap.createScaledBitmap(bitmap, Constants.OUTPUT_PASSPORT_IMAGE_WIDTH, Constants.OUTPUT_PASSPORT_IMAGE_HEIGHT, true);
        };
    }

    public static AppCamera.CroppingImageFunction getSelfieCropFunction(Context context) {
        return (image) -> {
            Bitmap tmpImage = Utils.rotateBitmap(image);
            if (tmpImage == null) return null;
            Resources resources = context.getResources();
            DisplayMetrics metrics = resources.getDisplayMetrics();
            double screenWidth = (double) metrics.widthPixels / metrics.density;

            double frameTop = Constants.TOOLBAR_HEIGHT + scaleByHeight(Constants.SELFIE_FRAME_TOP, context);
            // The oval width is scaled with the height factor, like frameTop, so the crop follows
            // the oval's on-screen size rather than the screen width.
            double ovalWidth = scaleByHeight(Constants.SELFIE_OVAL_WIDTH, context);

            // scale
            // screen width: width of frame in screen actually
            // tmpImage.width(): width of image captured by camera (big image)
            double scale = tmpImage.getWidth() / screenWidth;
            // The frame width is the oval width in image pixels, its height keeps the oval's base
            // aspect ratio, and the left edge centres it in the image.
            double frameWidth = ovalWidth * scale;
            double frameHeight = frameWidth * Constants.SELFIE_OVAL_HEIGHT / Constants.SELFIE_OVAL_WIDTH;

            Bitmap bitmap = Bitmap.createBitmap(
                    tmpImage,
                    (int)Math.floor((tmpImage.getWidth() - frameWidth) / 2),
                    (int)Math.floor(frameTop * scale),
                    (int)Math.floor(frameWidth),
                    (int)Math.floor(frameHeight)
            );

            // Crops no wider than the output width are returned as they are, so small captures are
            // never scaled up.
            if (bitmap.getWidth() <= Constants.OUTPUT_IMAGE_WIDTH) {
                return bitmap;
            }

            // Scales to the output width and keeps the aspect ratio: with frameWidth 1000,
            // frameHeight 1250 and an output width of 800, the ratio 0.8 gives a height of 1000.
            double widthResizeRatio = Constants.OUTPUT_IMAGE_WIDTH / frameWidth;
            double resizeHeight = widthResizeRatio * frameHeight;

            return Bitmap.createScaledBitmap(bitmap, Constants.OUTPUT_IMAGE_WIDTH, (int)Math.floor(resizeHeight), true);
        };
    }

    public static void showLoading(Context context) {
        // A second call while a dialog is showing does nothing, so nested callers share one dialog
        // that the first hideLoading closes.
        if (loadingDialog != null) return;
        loadingDialog = new ProgressDialog(context, R.style.DialogTheme);
        loadingDialog.setMessage(context.getResources().getString(R.string.loading));
        loadingDialog.setCancelable(false);
        loadingDialog.show();
    }

    public static void hideLoading() {
        if (loadingDialog == null) return;
        loadingDialog.dismiss();
        loadingDialog.hide();
        // Clearing the field lets the next showLoading create a dialog for its new context.
        loadingDialog = null;
    }

    public static boolean isContainSpecialCharacter(String input) {
        // True when any character is not an ASCII letter, digit or whitespace: "abc 12" gives
        // false, "a-b" gives true and "" gives false.
        String regex = ".*[^a-zA-Z0-9\\s].*";
        return input.matches(regex);
    }

    public static void hideKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Flag 0 hides the keyboard unconditionally. The view supplies the window token, so it
        // must be attached to a window.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static Object[] concatArray(Object[] a, Object[] b) {
        // The result holds a's elements followed by b's, as a plain Object[] whatever the element
        // types of the inputs.
        final List<Object> both = new ArrayList<>(a.length + b.length);
        Collections.addAll(both, a);
        Collections.addAll(both, b);
        return both.toArray();
    }

    public static void goToVerifyFailed(FragmentManager fm, AppNetworkResponse response, String stepName) {
        // The bundle keys errorCode, errorMessage and stepName carry the failure details to
        // VerifyFailedFragment. replace removes whatever fragment is in fragmentContainer, and
        // commit runs the transaction asynchronously.
        VerifyFailedFragment verifyFailedFragment = new VerifyFailedFragment();
        Bundle bundle = new Bundle();
        bundle.putString("errorCode", response.getErrorCode());
        bundle.putString("errorMessage", response.getErrorMessage());
        bundle.putString("stepName", stepName);
        verifyFailedFragment.setArguments(bundle);
        fm.beginTransaction().replace(R.id.fragmentContainer, verifyFailedFragment).commit();
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // False when there is no active network; otherwise it reports whether that network says it
        // is connected.
        return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnected();
    }
}
