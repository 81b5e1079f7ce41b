/*
 * Gives typed access to the views of the list_item_element layout: a RelativeLayout root holding a
 * ClearEditText and a TextView. Both inflate overloads end in bind, which resolves each child by
 * id and throws a NullPointerException naming the first id it cannot find.
 */
package com.android.labelprintsdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.android.labelprintsdk.R;
import com.common.widget.ClearEditText;

public final class ListItemElementBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ClearEditText edtContent;

  @NonNull
  public final TextView tvTitle;

  private ListItemElementBinding(@NonNull RelativeLayout rootView,
      @NonNull ClearEditText edtContent, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.edtContent = edtContent;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListItemElementBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListItemElementBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build layout params for the root, and
    // attaching happens below, so parent must be non-null whenever attachToParent is true.
    View root = inflater.inflate(R.layout.list_item_element, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListItemElementBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.edtContent;
      ClearEditText edtContent = ViewBindings.findChildViewById(rootView, id);
      if (edtContent == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      return new ListItemElementBinding((RelativeLayout) rootView, edtContent, tvTitle);
    }
    // id still holds the lookup that failed: if only the title view is absent, the message carries
    // the resource name of R.id.tvTitle.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
