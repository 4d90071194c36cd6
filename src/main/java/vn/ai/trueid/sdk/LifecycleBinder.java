/*
 * Keeps the given lifecycle owner in the instance and in SdkContainer's static field, so each new
 * binder replaces the global owner.
 */
package vn.ai.trueid.sdk;

import androidx.lifecycle.LifecycleOwner;

public final class LifecycleBinder {
    public final LifecycleOwner lifecycleOwner;

    public LifecycleBinder(LifecycleOwner lifecycleOwner) {
        this.lifecycleOwner = lifecycleOwner;
        bindLifecycle(lifecycleOwner);
    }

    public final void bindLifecycle(LifecycleOwner lifecycleOwner) {
        SdkContainer.lifecycleOwner = lifecycleOwner;
    }
}
