/*
 * Keeps a ConstraintLayout and a PreviewView as final, non-null references for view binding;
 * getRoot hands back the stored layout, the view that the ViewBinding contract exposes as the top
 * of the hierarchy.
 */
package unnamed;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.camera.view.PreviewView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

public final class CameraPreviewBinding implements ViewBinding {

    @NonNull
    public final ConstraintLayout root;

    @NonNull
    public final PreviewView previewView;

    public CameraPreviewBinding(@NonNull ConstraintLayout root,
                                @NonNull PreviewView previewView) {

        this.root = root;
        this.previewView = previewView;
    }

    @Override
    @NonNull
    public View getRoot() {
        return this.root;
    }

}
