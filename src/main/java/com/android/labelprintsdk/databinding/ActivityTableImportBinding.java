/*
 * Connects the views of the activity_table_import layout to typed fields, so callers need no
 * findViewById calls of their own. Either inflate overload builds the view tree and passes its
 * root to bind. bind looks up each required child by id, wraps the title bar in its own binding
 * and then calls the private constructor. The fields are final and set once, so an instance always
 * points at the tree it was bound to.
 */
package com.android.labelprintsdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.android.labelprintsdk.R;

public final class ActivityTableImportBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout lyClean;

  @NonNull
  public final FrameLayout lyFragment;

  @NonNull
  public final LayoutTitleBarBinding lyTitle;

  @NonNull
  public final TextView tvChoose;

  @NonNull
  public final TextView tvConfirm;

  private ActivityTableImportBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout lyClean,
      @NonNull FrameLayout lyFragment, @NonNull LayoutTitleBarBinding lyTitle,
      @NonNull TextView tvChoose, @NonNull TextView tvConfirm) {
    this.rootView = rootView;
    this.lyClean = lyClean;
    this.lyFragment = lyFragment;
    this.lyTitle = lyTitle;
    this.tvChoose = tvChoose;
    this.tvConfirm = tvConfirm;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityTableImportBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityTableImportBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false still lets a non-null parent supply LayoutParams for the
    // root, and the call returns the layout's root rather than the parent, which is the view bind
    // needs; the root is then added by hand. When attachToParent is true, parent must not be null.
    View root = inflater.inflate(R.layout.activity_table_import, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityTableImportBinding bind(@NonNull View rootView) {
    int id;
    // Each step stores its id before searching, so a break out of this labeled block leaves id
    // naming the first missing view; ids after it are never checked.
    missingId: {
      id = R.id.lyClean;
      LinearLayout lyClean = ViewBindings.findChildViewById(rootView, id);
      if (lyClean == null) {
        break missingId;
      }

      id = R.id.lyFragment;
      FrameLayout lyFragment = ViewBindings.findChildViewById(rootView, id);
      if (lyFragment == null) {
        break missingId;
      }

      id = R.id.lyTitle;
      View lyTitle = ViewBindings.findChildViewById(rootView, id);
      if (lyTitle == null) {
        break missingId;
      }
      // The title bar is found as a plain View and wrapped in its own binding, which callers reach
      // through lyTitle.
      LayoutTitleBarBinding binding_lyTitle = LayoutTitleBarBinding.bind(lyTitle);

      id = R.id.tvChoose;
      TextView tvChoose = ViewBindings.findChildViewById(rootView, id);
      if (tvChoose == null) {
        break missingId;
      }

      id = R.id.tvConfirm;
      TextView tvConfirm = ViewBindings.findChildViewById(rootView, id);
      if (tvConfirm == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a LinearLayout; any other root type throws
      // ClassCastException here.
      return new ActivityTableImportBinding((LinearLayout) rootView, lyClean, lyFragment,
          binding_lyTitle, tvChoose, tvConfirm);
    }
    // Reached only by a break, so id holds the view that was not found; an id with no resource
    // name makes getResourceName throw instead.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
