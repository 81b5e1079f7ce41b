/*
 * Holds typed references to the views of the activity_set layout. inflate() builds the layout, and
 * bind() looks up each required child by id in a fixed order. The first id not found stops the
 * search and raises a NullPointerException naming that resource. The nested title bar is wrapped
 * in its own LayoutTitleBarBinding, whose titleBar is what SetActivity configures.
 */
package com.android.labelprintsdk.databinding;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.labelprintsdk.R;
import com.hjq.bar.TitleBar;

public final class ActivitySetBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LayoutTitleBarBinding lyTitle;

  /**
   * The four settings rows are TitleBar views; SetActivity only gives them click listeners.
   */
  @NonNull
  public final TitleBar tvAgree;

  @NonNull
  public final TitleBar tvCheckProject;

  @NonNull
  public final TitleBar tvCheckVersion;

  @NonNull
  public final TitleBar tvPrivacy;

  @NonNull
  public final TextView tvVersion;

  private ActivitySetBinding(@NonNull LinearLayout rootView, @NonNull LayoutTitleBarBinding lyTitle,
      @NonNull TitleBar tvAgree, @NonNull TitleBar tvCheckProject, @NonNull TitleBar tvCheckVersion,
      @NonNull TitleBar tvPrivacy, @NonNull TextView tvVersion) {
    this.rootView = rootView;
    this.lyTitle = lyTitle;
    this.tvAgree = tvAgree;
    this.tvCheckProject = tvCheckProject;
    this.tvCheckVersion = tvCheckVersion;
    this.tvPrivacy = tvPrivacy;
    this.tvVersion = tvVersion;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySetBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches; when attachToParent is true the root is added afterwards, which
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_set, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySetBinding bind(@NonNull View rootView) {
    int id;
    // A break out of this labelled block skips the constructor and leaves id holding the resource
    // that was not found.
    missingId: {
      id = R.id.lyTitle;
      View lyTitle = ViewBindings.findChildViewById(rootView, id);
      if (lyTitle == null) {
        break missingId;
      }
      LayoutTitleBarBinding binding_lyTitle = LayoutTitleBarBinding.bind(lyTitle);

      id = R.id.tvAgree;
      TitleBar tvAgree = ViewBindings.findChildViewById(rootView, id);
      if (tvAgree == null) {
        break missingId;
      }

      id = R.id.tvCheckProject;
      TitleBar tvCheckProject = ViewBindings.findChildViewById(rootView, id);
      if (tvCheckProject == null) {
        break missingId;
      }

      id = R.id.tvCheckVersion;
      TitleBar tvCheckVersion = ViewBindings.findChildViewById(rootView, id);
      if (tvCheckVersion == null) {
        break missingId;
      }

      id = R.id.tvPrivacy;
      TitleBar tvPrivacy = ViewBindings.findChildViewById(rootView, id);
      if (tvPrivacy == null) {
        break missingId;
      }

      id = R.id.tvVersion;
      TextView tvVersion = ViewBindings.findChildViewById(rootView, id);
      if (tvVersion == null) {
        break missingId;
      }

      return new ActivitySetBinding((LinearLayout) rootView, binding_lyTitle, tvAgree,
          tvCheckProject, tvCheckVersion, tvPrivacy, tvVersion);
    }
    // Example: with tvCheckProject absent, id still holds R.id.tvCheckProject, so the message
    // names it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
