/*
 * Binds the table_tip_row layout, exposing six TextViews, a title, a tv_ABC view and four content
 * fields, under a LinearLayout root. inflate builds the tree and delegates to bind. bind looks up
 * the six views in a fixed order, stops at the first absent one with a NullPointerException naming
 * it, and otherwise returns a holder whose fields never change.
 */
package com.android.labelprintsdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.android.labelprintsdk.R;

public final class TableTipRowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Found through the resource id tv_ABC, so an error for it names that id, not this field.
   */
  @NonNull
  public final TextView tvABC;

  @NonNull
  public final TextView tvContent;

  @NonNull
  public final TextView tvContent2;

  @NonNull
  public final TextView tvContent3;

  @NonNull
  public final TextView tvContent4;

  @NonNull
  public final TextView tvTitle;

  /**
   * Private, so a holder exists only once all six lookups have succeeded in bind.
   */
  private TableTipRowBinding(@NonNull LinearLayout rootView, @NonNull TextView tvABC,
      @NonNull TextView tvContent, @NonNull TextView tvContent2, @NonNull TextView tvContent3,
      @NonNull TextView tvContent4, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.tvABC = tvABC;
    this.tvContent = tvContent;
    this.tvContent2 = tvContent2;
    this.tvContent3 = tvContent3;
    this.tvContent4 = tvContent4;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TableTipRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TableTipRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is always false; parent only supplies layout params, and true with a null parent
    // fails at the addView below.
    View root = inflater.inflate(R.layout.table_tip_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TableTipRowBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing child view.
    int id;
    missingId: {
      // Lookup order is tv_ABC, tvContent, tvContent2, tvContent3, tvContent4, tvTitle; id is
      // overwritten before each lookup, so it always names the check that failed.
      id = R.id.tv_ABC;
      TextView tvABC = ViewBindings.findChildViewById(rootView, id);
      if (tvABC == null) {
        break missingId;
      }

      id = R.id.tvContent;
      TextView tvContent = ViewBindings.findChildViewById(rootView, id);
      if (tvContent == null) {
        break missingId;
      }

      // For example, if tvContent2 is absent, the block is left with id equal to R.id.tvContent2,
      // and the later three views are never looked up.
      id = R.id.tvContent2;
      TextView tvContent2 = ViewBindings.findChildViewById(rootView, id);
      if (tvContent2 == null) {
        break missingId;
      }

      id = R.id.tvContent3;
      TextView tvContent3 = ViewBindings.findChildViewById(rootView, id);
      if (tvContent3 == null) {
        break missingId;
      }

      id = R.id.tvContent4;
      TextView tvContent4 = ViewBindings.findChildViewById(rootView, id);
      if (tvContent4 == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // The root cast comes only here, so a wrong root type surfaces only when all six children
      // exist.
      return new TableTipRowBinding((LinearLayout) rootView, tvABC, tvContent, tvContent2,
          tvContent3, tvContent4, tvTitle);
    }
    // The message uses the full resource name of the missing id, such as the one for tvTitle when
    // only the last lookup fails.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
