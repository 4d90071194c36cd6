package vn.ai.trueid.sdk;

import androidx.annotation.StringRes;

import org.jetbrains.annotations.NotNull;

public interface StringResolver {
    // Uses an empty argument array when bit 2 of the mask is set.
    static String getStringWithDefaults(StringResolver resolver, int resourceId, Object[] args, int mask, Object marker) {
        return resolver.getString(resourceId, (mask & 2) != 0 ? new Object[0] : args);
    }

    /**
     * Resolves a string resource, applying format arguments when any are given.
     */
    @NotNull
    String getString(@StringRes int resourceId, @NotNull Object... args);
}
