/*
 * An OkHttp interceptor that adds a User-Agent header to every request before passing it down the
 * chain. The header joins fixed SDK tags, an Android release name chosen from the API level, the
 * device model, the SDK version and the language type from Constants, with vertical bars between
 * them.
 */
package vn.ai.trueid.sdk;

import android.os.Build;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import vn.ai.trueid.sdk.presentation.domain.model.Constants;

public final class UserAgentInterceptor implements Interceptor {
    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request.Builder builder;
        Request original = chain.request();
        // OkHttp requests are immutable, so the header goes on a copied builder.
        builder = original.newBuilder();
        StringBuilder sb = StringBuilderFactory.createBuilder("livenesskit|sdk|Android|");
        int sdkInt = Build.VERSION.SDK_INT;
        // The checks run from newest to oldest, so the first level the device reaches wins. For
        // example, API 33 fails the first two checks and gives "Android 13".
        String versionName =
                (sdkInt >= Build.VERSION_CODES.VANILLA_ICE_CREAM) ? "Android 15" :
                        (sdkInt >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) ? "Android 14" :
                                (sdkInt >= Build.VERSION_CODES.TIRAMISU) ? "Android 13" :
                                        (sdkInt >= Build.VERSION_CODES.S) ? "Android 12" :
                                                (sdkInt >= Build.VERSION_CODES.R) ? "Android 11" :
                                                        (sdkInt >= Build.VERSION_CODES.Q) ? "Android 10" :
                                                                (sdkInt >= Build.VERSION_CODES.P) ? "Android 9 (Pie)" :
                                                                        (sdkInt >= Build.VERSION_CODES.O) ? "Android 8 (Oreo)" :
                                                                                (sdkInt >= Build.VERSION_CODES.N) ? "Android 7 (Nougat)" :
                                                                                        (sdkInt >= Build.VERSION_CODES.M) ? "Android 6 (Marshmallow)" :
                                                                                                (sdkInt >= Build.VERSION_CODES.LOLLIPOP_MR1) ? "Android 5.1 (Lollipop MR1)" :
                                                                                                        (sdkInt >= Build.VERSION_CODES.LOLLIPOP) ? "Android 5.0 (Lollipop)" :
                                                                                                                "Older than Android 5.0";
        // Example: an API 34 device gets "livenesskit|sdk|Android|Android 14|vn.ai.trueid.sdk|",
        // followed by the model, "|1.0.6|" and the language type. header() replaces any User-Agent
        // already on the request.
        builder.header("User-Agent", sb.append(versionName).append("|vn.ai.trueid.sdk|").append(Build.MODEL).append("|").append("1.0.6").append("|").append(Constants.Companion.getLANGUAGES_TYPE()).toString());
        // The rebuilt request is the one sent on; proceeding with the original would drop the
        // header.
        return chain.proceed(builder.build());
    }
}
