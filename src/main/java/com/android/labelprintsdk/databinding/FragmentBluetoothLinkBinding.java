/*
 * Holds typed references to the seven required views of fragment_bluetooth_link: two image views,
 * a plain view, a LinearLayout, a RecyclerView and two text views. inflate() builds the layout
 * detached and adds it to parent only when asked, then bind() looks each id up in the declared
 * order. The first id not found ends the search and raises a NullPointerException naming that
 * resource, so a returned binding always has every field set.
 */
package com.android.labelprintsdk.databinding;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.labelprintsdk.R;

public final class FragmentBluetoothLinkBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView ivClose;

  @NonNull
  public final ImageView ivLoad;

  /**
   * Kept as a plain View; bind() only requires that a view with this id exists.
   */
  @NonNull
  public final View line1;

  @NonNull
  public final LinearLayout lyLoad;

  /**
   * The androidx RecyclerView found under R.id.recyclerView.
   */
  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final TextView tvStopStart;

  @NonNull
  public final TextView tvTitle;

  private FragmentBluetoothLinkBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView ivClose, @NonNull ImageView ivLoad, @NonNull View line1,
      @NonNull LinearLayout lyLoad, @NonNull RecyclerView recyclerView,
      @NonNull TextView tvStopStart, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.ivClose = ivClose;
    this.ivLoad = ivLoad;
    this.line1 = line1;
    this.lyLoad = lyLoad;
    this.recyclerView = recyclerView;
    this.tvStopStart = tvStopStart;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentBluetoothLinkBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentBluetoothLinkBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the inflater from attaching; the manual addView below needs a non-null
    // parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_bluetooth_link, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentBluetoothLinkBinding bind(@NonNull View rootView) {
    int id;
    // The lookup order is ivClose, ivLoad, line1, lyLoad, recyclerView, tvStopStart, tvTitle; if
    // both ivLoad and tvTitle are missing, only ivLoad is reported.
    missingId: {
      id = R.id.ivClose;
      ImageView ivClose = ViewBindings.findChildViewById(rootView, id);
      if (ivClose == null) {
        break missingId;
      }

      id = R.id.ivLoad;
      ImageView ivLoad = ViewBindings.findChildViewById(rootView, id);
      if (ivLoad == null) {
        break missingId;
      }

      id = R.id.line1;
      View line1 = ViewBindings.findChildViewById(rootView, id);
      if (line1 == null) {
        break missingId;
      }

      id = R.id.lyLoad;
      LinearLayout lyLoad = ViewBindings.findChildViewById(rootView, id);
      if (lyLoad == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.tvStopStart;
      TextView tvStopStart = ViewBindings.findChildViewById(rootView, id);
      if (tvStopStart == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      return new FragmentBluetoothLinkBinding((RelativeLayout) rootView, ivClose, ivLoad, line1,
          lyLoad, recyclerView, tvStopStart, tvTitle);
    }
    // id still holds the last resource looked up, which is the one that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
