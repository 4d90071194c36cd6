/*
 * Resolves Android string resources through a Context, formatting them with arguments when any are
 * given.
 */
package vn.ai.trueid.sdk;

import android.content.Context;

import java.util.Arrays;

public final class ContextStringResolver implements StringResolver {
    public final Context context;

    public ContextStringResolver(Context context) {
        this.context = context;
    }

    @Override
    public String getString(int resourceId, Object... args) {
        // With no arguments the plain lookup is used, so format characters in the string stay as
        // written.
        if (!(args.length == 0)) {
            return this.context.getResources().getString(resourceId, Arrays.copyOf(args, args.length));
        }
        return this.context.getResources().getString(resourceId);
    }
}
