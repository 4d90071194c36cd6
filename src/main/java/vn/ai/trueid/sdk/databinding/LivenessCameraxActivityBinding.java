/*
 * Inflates the activity layout and keeps its root view. The constructor is private, so inflate is
 * the only way to get an instance.
 */
package vn.ai.trueid.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import vn.ai.trueid.sdk.R;

/**
 * Binding for liveness_camerax_activity, whose root is the container the screens are added to.
 */
public final class LivenessCameraxActivityBinding implements ViewBinding {
    @NonNull
    private final View rootView;

    private LivenessCameraxActivityBinding(@NonNull View rootView) {
        this.rootView = rootView;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static LivenessCameraxActivityBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent and attachToRoot false, the inflated root comes back unattached, ready
        // for the caller to place.
        return new LivenessCameraxActivityBinding(inflater.inflate(R.layout.liveness_camerax_activity, null, false));
    }
}
