/*
 * Holds typed references to a camera preview layout: the ConstraintLayout root and the PreviewView
 * inside it. getRoot returns that root so callers can place the whole layout on screen.
 */
package vng.com.vn.trueid;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.camera.view.PreviewView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

public final class CameraPreviewBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final PreviewView preview;

  public CameraPreviewBinding(@NonNull ConstraintLayout rootView, @NonNull ConstraintLayout rootLayout,
      @NonNull PreviewView viewFinder) {
    this.rootView = rootView;
    this.preview = viewFinder;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }
}
