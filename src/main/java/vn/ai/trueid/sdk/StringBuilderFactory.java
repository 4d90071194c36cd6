/*
 * Starts a StringBuilder with a given prefix; UserAgentInterceptor builds its header with it.
 */
package vn.ai.trueid.sdk;

import org.jetbrains.annotations.NotNull;

public final class StringBuilderFactory {
    @NotNull
    public static StringBuilder createBuilder(@NotNull String initialString) {
        return new StringBuilder().append(initialString);
    }
}
