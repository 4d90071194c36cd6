/*
 * Holds the already-found views of the camera permission screen as public fields, so screen code
 * can reach them without looking them up. The constructor only stores what it is given, and
 * getRoot hands back the outer layout.
 */
package vn.ai.trueid.sdk;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/**
 * Binding for fragment_permission: the camera permission screen.
 */
public final class FragmentPermissionBinding implements ViewBinding {
    /**
     * Kept private, unlike the other views, so callers reach the root only through getRoot.
     */
    @NonNull
    private final LinearLayout rootView;
    @NonNull
    public final LinearLayout bgLinearLayout;
    @NonNull
    public final Button btnAccept;
    @NonNull
    public final ImageView btnBack;
    @NonNull
    public final TextView toolbarText;
    @NonNull
    public final TextView txtRequestAccess;
    @NonNull
    public final TextView txtSub;

    /**
     * Nothing is looked up or checked here: each argument is stored as given, so every view should
     * come from the same inflated layout.
     */
    public FragmentPermissionBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout bgLinearLayout,
                                     @NonNull Button btnAccept, @NonNull ImageView btnBack,
                                     @NonNull TextView toolbarText, @NonNull TextView txtRequestAccess,
                                     @NonNull TextView txtSub) {
        this.rootView = rootView;
        this.bgLinearLayout = bgLinearLayout;
        this.btnAccept = btnAccept;
        this.btnBack = btnBack;
        this.toolbarText = toolbarText;
        this.txtRequestAccess = txtRequestAccess;
        this.txtSub = txtSub;
    }

    /**
     * Returns the root typed as LinearLayout, so callers need no cast from View.
     */
    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }
}
