/*
 * Exposes the liveness camera screen's views as public final fields. These are the preview, the
 * overlay mask, the toolbar, and the status, success and failed panels with their texts. The
 * constructor stores each view it receives and adds one derived field, captureView, which is the
 * accept button under a second name. Code that holds captureView and code that holds btnAccept
 * therefore act on the same button. getRoot returns the outer RelativeLayout.
 */
package vn.ai.trueid.sdk;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.camera.view.PreviewView;
import androidx.viewbinding.ViewBinding;

import vn.ai.trueid.sdk.presentation.presentation.widgets.OverlayView;

/**
 * Binding for liveness_camerax_fragment: the camera screen. captureView is the accept button,
 * which starts the capture steps.
 */
public final class LivenessBinding implements ViewBinding {
    /**
     * Public here, unlike in the permission binding, so callers can reach the root directly as
     * well as through getRoot.
     */
    @NonNull
    public final RelativeLayout rootView;
    @NonNull
    public final Button btnAccept;
    @NonNull
    public final ImageView btnBack;
    @NonNull
    public final Button btnTryAgain;
    @NonNull
    public final RelativeLayout container;
    @NonNull
    public final LinearLayout layoutFailed;
    @NonNull
    public final LinearLayout layoutStatus;
    @NonNull
    public final RelativeLayout layoutSuccess;
    @NonNull
    public final LinearLayout layoutToolbar;
    @NonNull
    public final OverlayView overlayView;
    @NonNull
    public final TextView toolbarText;
    @NonNull
    public final TextView tvFailedText;
    @NonNull
    public final TextView tvStatusText;
    @NonNull
    public final TextView tvSuccessText;
    @NonNull
    public final TextView txtHeaderTitle;
    @NonNull
    public final PreviewView viewFinder;
    /**
     * Typed as View, so holders can only treat it as a generic view without a cast, though the
     * object is the accept Button.
     */
    @NonNull
    public final View captureView;

    /**
     * Takes sixteen views; captureView, the seventeenth field, is not a parameter and is filled
     * from btnAccept.
     */
    public LivenessBinding(@NonNull RelativeLayout rootView, @NonNull Button btnAccept, @NonNull ImageView btnBack,
                           @NonNull Button btnTryAgain, @NonNull RelativeLayout container,
                           @NonNull LinearLayout layoutFailed, @NonNull LinearLayout layoutStatus,
                           @NonNull RelativeLayout layoutSuccess, @NonNull LinearLayout layoutToolbar,
                           @NonNull OverlayView overlayView, @NonNull TextView toolbarText,
                           @NonNull TextView tvFailedText, @NonNull TextView tvStatusText,
                           @NonNull TextView tvSuccessText, @NonNull TextView txtHeaderTitle,
                           @NonNull PreviewView viewFinder) {
        this.rootView = rootView;
        this.btnAccept = btnAccept;
        this.btnBack = btnBack;
        this.btnTryAgain = btnTryAgain;
        this.container = container;
        this.layoutFailed = layoutFailed;
        this.layoutStatus = layoutStatus;
        this.layoutSuccess = layoutSuccess;
        this.layoutToolbar = layoutToolbar;
        this.overlayView = overlayView;
        this.toolbarText = toolbarText;
        this.tvFailedText = tvFailedText;
        this.tvStatusText = tvStatusText;
        this.tvSuccessText = tvSuccessText;
        this.txtHeaderTitle = txtHeaderTitle;
        this.viewFinder = viewFinder;
        // Assigned from the btnAccept argument, so a click listener set on either field is the
        // same listener on one button.
        this.captureView = btnAccept;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }
}
