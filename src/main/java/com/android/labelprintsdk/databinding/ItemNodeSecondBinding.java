/*
 * Connects the item_node_second layout to three fields: an image view and two text views. inflate
 * creates the view tree and passes its root to bind. bind resolves ivdagou, title and tvTime in
 * that order and constructs the binding only when all three exist. Unlike the first-level item,
 * this one is held under a RelativeLayout root.
 */
package com.android.labelprintsdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.android.labelprintsdk.R;

public final class ItemNodeSecondBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView ivdagou;

  @NonNull
  public final TextView title;

  @NonNull
  public final TextView tvTime;

  private ItemNodeSecondBinding(@NonNull RelativeLayout rootView, @NonNull ImageView ivdagou,
      @NonNull TextView title, @NonNull TextView tvTime) {
    this.rootView = rootView;
    this.ivdagou = ivdagou;
    this.title = title;
    this.tvTime = tvTime;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemNodeSecondBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemNodeSecondBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false keeps the inflated root as the returned view while a non-null parent
    // supplies its LayoutParams. A true attachToParent requires a non-null parent.
    View root = inflater.inflate(R.layout.item_node_second, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemNodeSecondBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup records its id before searching; a break exits this block with id naming the
    // first missing view, and later ids go unchecked.
    missingId: {
      id = R.id.ivdagou;
      ImageView ivdagou = ViewBindings.findChildViewById(rootView, id);
      if (ivdagou == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.tvTime;
      TextView tvTime = ViewBindings.findChildViewById(rootView, id);
      if (tvTime == null) {
        break missingId;
      }

      // The cast requires the layout root to be a RelativeLayout, matching getRoot's return type;
      // any other root throws ClassCastException.
      return new ItemNodeSecondBinding((RelativeLayout) rootView, ivdagou, title, tvTime);
    }
    // The numeric id becomes its resource name so the exception message shows which view the
    // layout lacked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
