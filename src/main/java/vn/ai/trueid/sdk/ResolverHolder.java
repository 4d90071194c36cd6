/*
 * Holds one StringResolver so it can be passed as a single dependency.
 */
package vn.ai.trueid.sdk;

public final class ResolverHolder {
    public final StringResolver resolver;

    public ResolverHolder(StringResolver resolver) {
        this.resolver = resolver;
    }
}
