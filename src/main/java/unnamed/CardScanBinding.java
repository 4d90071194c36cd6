/*
 * Groups views for view binding behind final, non-null references: a ConstraintLayout root, back
 * and skip buttons, a CardQRMaskView, two image views, title and message text views, and a
 * LinearLayout for progress. The constructor copies its arguments into these fields once, and
 * getRoot returns the stored root.
 */
package unnamed;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import vn.ai.trueid.ekyc.views.CardQRMaskView;

public final class CardScanBinding implements ViewBinding {

    @NonNull
    public final ConstraintLayout root;

    @NonNull
    public final AppCompatImageButton btnBack;

    @NonNull
    public final AppCompatButton btnSkip;

    @NonNull
    public final CardQRMaskView cardMaskView;

    @NonNull
    public final AppCompatImageView icoWatermark;

    @NonNull
    public final AppCompatImageView logoQR;

    @NonNull
    public final AppCompatTextView titleTop;

    @NonNull
    public final LinearLayout progressBarLayout;

    @NonNull
    public final AppCompatTextView messageTop;

    /**
     * Argument order differs from field order. messageTop and titleTop share a type, as do
     * icoWatermark and logoQR, so swapping either pair at a call site still compiles but wires the
     * wrong views.
     */
    public CardScanBinding(
            @NonNull ConstraintLayout root,
            @NonNull AppCompatImageButton btnBack,
            @NonNull AppCompatButton btnSkip,
            @NonNull ImageView capturedImageView,
            @NonNull CardQRMaskView cardMaskView,
            @NonNull AppCompatImageView icoWatermark,
            @NonNull AppCompatImageView logoQR,
            @NonNull AppCompatTextView messageTop,
            @NonNull LinearLayout progressBarLayout,
            @NonNull AppCompatTextView titleTop) {
        this.root = root;
        this.btnBack = btnBack;
        this.btnSkip = btnSkip;
        this.cardMaskView = cardMaskView;
        this.icoWatermark = icoWatermark;
        this.logoQR = logoQR;
        this.titleTop = titleTop;
        this.progressBarLayout = progressBarLayout;
        this.messageTop = messageTop;
    }

    /**
     * Gives back the ConstraintLayout that the ViewBinding contract treats as this layout's top
     * view.
     */
    @Override
    @NonNull
    public View getRoot() {
        return this.root;
    }

}
