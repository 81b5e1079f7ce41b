/*
 * Binds the table_tip layout, exposing an inner container and a confirm TextView under a
 * LinearLayout root. inflate builds the tree and delegates to bind. bind looks up both children by
 * id, throws a NullPointerException naming the first absent one, and otherwise returns a holder
 * whose fields never change.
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

public final class TableTipBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Found through the resource id ll_table_tip, so an error for it names that id, not this field.
   */
  @NonNull
  public final LinearLayout llTableTip;

  @NonNull
  public final TextView tvConfirm;

  private TableTipBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout llTableTip,
      @NonNull TextView tvConfirm) {
    this.rootView = rootView;
    this.llTableTip = llTableTip;
    this.tvConfirm = tvConfirm;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TableTipBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TableTipBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is always false; parent only sets layout params, so passing true requires a non-null
    // parent for addView.
    View root = inflater.inflate(R.layout.table_tip, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TableTipBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing child view.
    int id;
    missingId: {
      // If ll_table_tip is absent, tvConfirm is never looked up, and the message names
      // ll_table_tip even when both are missing.
      id = R.id.ll_table_tip;
      LinearLayout llTableTip = ViewBindings.findChildViewById(rootView, id);
      if (llTableTip == null) {
        break missingId;
      }

      id = R.id.tvConfirm;
      TextView tvConfirm = ViewBindings.findChildViewById(rootView, id);
      if (tvConfirm == null) {
        break missingId;
      }

      // The root cast runs only after both lookups succeed, so a missing child is reported before
      // a wrong root type.
      return new TableTipBinding((LinearLayout) rootView, llTableTip, tvConfirm);
    }
    // id holds whichever lookup failed; getResourceName turns it into its resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
