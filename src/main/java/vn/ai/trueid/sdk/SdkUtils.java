/*
 * Small helpers: Base64 encoding of a file on disk, and conversion of a nullable Boolean to false.
 */
package vn.ai.trueid.sdk;

import android.util.Base64;

import java.io.File;

import kotlin.io.FilesKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class SdkUtils {

    @NotNull
    public static final String encodeFileBase64(@NotNull String filePath) {
        // A missing file yields an empty string instead of an exception.
        if (!new File(filePath).exists()) return "";
        File file = new File(filePath);
        byte[] byteArray = FilesKt.readBytes(file);
        // NO_WRAP leaves out line breaks, so the result is one continuous string.
        return Base64.encodeToString(byteArray, Base64.NO_WRAP);
    }

    public static final boolean booleanOrFalse(@Nullable Boolean value) {
        return value == null ? false : value;
    }
}
