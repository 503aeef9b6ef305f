/*
 * Inflates the activity_main layout, looks up its five required child views, and holds them in
 * final fields next to the ConstraintLayout root. Both inflate overloads end in bind. bind either
 * returns a fully filled binding or throws when any view is absent, so a built instance never has
 * a null field. Callers use getRoot as the content view and the public fields to reach the
 * buttons, the overlay image, the guideline and the camera preview.
 */
package com.dorvetia.camera.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.camera.view.PreviewView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dorvetia.camera.R;

public final class ActivityMainBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button changeImageButton;

  @NonNull
  public final Button imageCaptureButton;

  @NonNull
  public final ImageView imageOverlay;

  @NonNull
  public final Guideline verticalCenterline;

  @NonNull
  public final PreviewView viewFinder;

  private ActivityMainBinding(@NonNull ConstraintLayout rootView, @NonNull Button changeImageButton,
      @NonNull Button imageCaptureButton, @NonNull ImageView imageOverlay,
      @NonNull Guideline verticalCenterline, @NonNull PreviewView viewFinder) {
    this.rootView = rootView;
    this.changeImageButton = changeImageButton;
    this.imageCaptureButton = imageCaptureButton;
    this.imageOverlay = imageOverlay;
    this.verticalCenterline = verticalCenterline;
    this.viewFinder = viewFinder;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach set to false still lets parent supply layout parameters. The view is
    // added afterwards only when asked, so parent must be non-null whenever attachToParent is
    // true.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // Each lookup that finds no view breaks out with the id of the missing view.
    int id;
    // Lookups run in a fixed order and stop at the first absent view, so only that one is reported
    // even if later ones are missing too. For example, a missing image_overlay leaves id holding
    // R.id.image_overlay.
    missingId: {
      id = R.id.change_image_button;
      Button changeImageButton = ViewBindings.findChildViewById(rootView, id);
      if (changeImageButton == null) {
        break missingId;
      }

      id = R.id.image_capture_button;
      Button imageCaptureButton = ViewBindings.findChildViewById(rootView, id);
      if (imageCaptureButton == null) {
        break missingId;
      }

      id = R.id.image_overlay;
      ImageView imageOverlay = ViewBindings.findChildViewById(rootView, id);
      if (imageOverlay == null) {
        break missingId;
      }

      id = R.id.vertical_centerline;
      Guideline verticalCenterline = ViewBindings.findChildViewById(rootView, id);
      if (verticalCenterline == null) {
        break missingId;
      }

      id = R.id.viewFinder;
      PreviewView viewFinder = ViewBindings.findChildViewById(rootView, id);
      if (viewFinder == null) {
        break missingId;
      }

      // The cast assumes the layout's root is a ConstraintLayout. Any other root type fails here
      // with a ClassCastException.
      return new ActivityMainBinding((ConstraintLayout) rootView, changeImageButton,
          imageCaptureButton, imageOverlay, verticalCenterline, viewFinder);
    }
    // getResourceName turns the numeric id into its full resource name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
