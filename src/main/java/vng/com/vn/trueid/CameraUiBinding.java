/*
 * Binds the camera screen layout to typed fields. inflate builds the view tree from
 * trueid_camera_ui_container, looks up each required child by id, and hands them all to the
 * constructor, which stores them in final fields. Callers reach the buttons, card mask, graphic
 * overlay, status texts and progress views through these fields, and getRoot gives the top
 * ConstraintLayout to attach. A layout lacking any looked-up id makes inflate throw instead of
 * returning a partial binding.
 */
package vng.com.vn.trueid;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import vng.com.vn.trueid.utils.facedetector.GraphicOverlay;
import vng.com.vn.trueid.views.CardMaskView;

public final class CameraUiBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageButton btnBack;

  @NonNull
  public final AppCompatButton btnRetakePhoto;

  @NonNull
  public final AppCompatButton btnTakePhoto;

  @NonNull
  public final AppCompatButton btnUseThisPhoto;

  @NonNull
  public final ImageView capturedImageView;

  @NonNull
  public final ImageView capturedImageViewTest;

  @NonNull
  public final CardMaskView cardMaskView;

  @NonNull
  public final AppCompatTextView errorMessage;

  @NonNull
  public final LinearLayout errorView;

  @NonNull
  public final GraphicOverlay graphicOverlay;

  @NonNull
  public final AppCompatImageView icoWatermark;

  @NonNull
  public final AppCompatTextView messageTop;

  @NonNull
  public final LinearLayout progressBarLayout;

  @NonNull
  public final AppCompatTextView titleTop;

  @NonNull
  public final ProgressBar trueProgressViewBar;

  @NonNull
  public final AppCompatImageView trueSuccess;

  @NonNull
  public final LinearLayout viewAction;

  @NonNull
  public final LinearLayout viewProgressStatus;

  /**
   * Only stores references. When built through inflate, every argument comes from a successful
   * lookup, so the non-null annotations hold for all fields.
   */
  public CameraUiBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageButton btnBack, @NonNull AppCompatButton btnRetakePhoto,
      @NonNull AppCompatButton btnTakePhoto, @NonNull AppCompatButton btnUseThisPhoto,
      @NonNull ConstraintLayout fragmentCameraLinearContainer, @NonNull ImageView capturedImageView,
      @NonNull ImageView capturedImageViewTest, @NonNull CardMaskView cardMaskView,
      @NonNull AppCompatTextView errorMessage, @NonNull LinearLayout errorView,
      @NonNull GraphicOverlay graphicOverlay, @NonNull AppCompatImageView icoWatermark,
      @NonNull AppCompatTextView messageTop, @NonNull LinearLayout progressBarLayout,
      @NonNull AppCompatTextView titleTop, @NonNull ProgressBar trueProgressViewBar,
      @NonNull AppCompatImageView trueSuccess, @NonNull LinearLayout viewAction,
      @NonNull LinearLayout viewProgressStatus) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnRetakePhoto = btnRetakePhoto;
    this.btnTakePhoto = btnTakePhoto;
    this.btnUseThisPhoto = btnUseThisPhoto;
    this.capturedImageView = capturedImageView;
    this.capturedImageViewTest = capturedImageViewTest;
    this.cardMaskView = cardMaskView;
    this.errorMessage = errorMessage;
    this.errorView = errorView;
    this.graphicOverlay = graphicOverlay;
    this.icoWatermark = icoWatermark;
    this.messageTop = messageTop;
    this.progressBarLayout = progressBarLayout;
    this.titleTop = titleTop;
    this.trueProgressViewBar = trueProgressViewBar;
    this.trueSuccess = trueSuccess;
    this.viewAction = viewAction;
    this.viewProgressStatus = viewProgressStatus;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  /**
   * parent may be null only when attachToParent is false; with attachToParent true, parent.addView
   * would throw NullPointerException on a null parent.
   */
  @NonNull
  public static CameraUiBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflating with attach set to false while still passing parent lets the parent supply the
    // root's layout params without adding the root; adding happens separately, and only when
    // asked.
    View root = inflater.inflate(R.layout.trueid_camera_ui_container, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    int id;
    // Each lookup writes its id into id before searching and breaks out of this labeled block on
    // the first null. After the block, id therefore holds the id of the first missing view.
    // Lookups run in field order, and views after the missing one are never searched.
    missingId: {
      id = R.id.btnBack;
      // ViewBindings.findChildViewById searches root's descendants only, so an id on root itself
      // would not match here.
      AppCompatImageButton btnBack = ViewBindings.findChildViewById(root, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btnRetakePhoto;
      AppCompatButton btnRetakePhoto = ViewBindings.findChildViewById(root, id);
      if (btnRetakePhoto == null) {
        break missingId;
      }

      id = R.id.btnTakePhoto;
      AppCompatButton btnTakePhoto = ViewBindings.findChildViewById(root, id);
      if (btnTakePhoto == null) {
        break missingId;
      }

      id = R.id.btnUseThisPhoto;
      AppCompatButton btnUseThisPhoto = ViewBindings.findChildViewById(root, id);
      if (btnUseThisPhoto == null) {
        break missingId;
      }

      // This is an unchecked cast: if the layout's root element is not a ConstraintLayout, this
      // line throws ClassCastException rather than the missing-id error below.
      ConstraintLayout fragmentCameraLinearContainer = (ConstraintLayout) root;

      id = R.id.capturedImageView;
      ImageView capturedImageView = ViewBindings.findChildViewById(root, id);
      if (capturedImageView == null) {
        break missingId;
      }

      id = R.id.capturedImageViewTest;
      ImageView capturedImageViewTest = ViewBindings.findChildViewById(root, id);
      if (capturedImageViewTest == null) {
        break missingId;
      }

      id = R.id.cardMaskView;
      CardMaskView cardMaskView = ViewBindings.findChildViewById(root, id);
      if (cardMaskView == null) {
        break missingId;
      }

      id = R.id.errorMessage;
      AppCompatTextView errorMessage = ViewBindings.findChildViewById(root, id);
      if (errorMessage == null) {
        break missingId;
      }

      id = R.id.errorView;
      LinearLayout errorView = ViewBindings.findChildViewById(root, id);
      if (errorView == null) {
        break missingId;
      }

      id = R.id.graphicOverlay;
      GraphicOverlay graphicOverlay = ViewBindings.findChildViewById(root, id);
      if (graphicOverlay == null) {
        break missingId;
      }

      id = R.id.icoWatermark;
      AppCompatImageView icoWatermark = ViewBindings.findChildViewById(root, id);
      if (icoWatermark == null) {
        break missingId;
      }

      id = R.id.messageTop;
      AppCompatTextView messageTop = ViewBindings.findChildViewById(root, id);
      if (messageTop == null) {
        break missingId;
      }

      id = R.id.progressBarLayout;
      LinearLayout progressBarLayout = ViewBindings.findChildViewById(root, id);
      if (progressBarLayout == null) {
        break missingId;
      }

      id = R.id.titleTop;
      AppCompatTextView titleTop = ViewBindings.findChildViewById(root, id);
      if (titleTop == null) {
        break missingId;
      }

      id = R.id.trueProgressViewBar;
      ProgressBar trueProgressViewBar = ViewBindings.findChildViewById(root, id);
      if (trueProgressViewBar == null) {
        break missingId;
      }

      id = R.id.trueSuccess;
      AppCompatImageView trueSuccess = ViewBindings.findChildViewById(root, id);
      if (trueSuccess == null) {
        break missingId;
      }

      id = R.id.viewAction;
      LinearLayout viewAction = ViewBindings.findChildViewById(root, id);
      if (viewAction == null) {
        break missingId;
      }

      id = R.id.viewProgressStatus;
      LinearLayout viewProgressStatus = ViewBindings.findChildViewById(root, id);
      if (viewProgressStatus == null) {
        break missingId;
      }

      // Reached only when all 18 lookups returned non-null views; root is cast again here for the
      // rootView field.
      return new CameraUiBinding((ConstraintLayout) root, btnBack, btnRetakePhoto, btnTakePhoto,
          btnUseThisPhoto, fragmentCameraLinearContainer, capturedImageView, capturedImageViewTest,
          cardMaskView, errorMessage, errorView, graphicOverlay, icoWatermark, messageTop,
          progressBarLayout, titleTop, trueProgressViewBar, trueSuccess, viewAction,
          viewProgressStatus);
    }
    // getResourceName turns the numeric id into its full resource name. For example, if
    // btnTakePhoto is absent, id still holds R.id.btnTakePhoto, and the message ends with a name
    // of the form package:id/btnTakePhoto.
    String missingId = root.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
