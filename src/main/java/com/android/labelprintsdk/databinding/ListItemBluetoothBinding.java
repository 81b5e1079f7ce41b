/*
 * Holds the four text views of list_item_bluetooth, the row layout BluetoothListAdapter inflates;
 * the adapter reaches the same ids through its view holder instead of this class. inflate() builds
 * the row detached and attaches it only on request. bind() looks the ids up in order and raises a
 * NullPointerException naming the first one not found.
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

public final class ListItemBluetoothBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * BluetoothListAdapter shows this only for a linked device.
   */
  @NonNull
  public final TextView tvClose;

  /**
   * BluetoothListAdapter shows "已连接" or "连接中..." here and hides it for other statuses.
   */
  @NonNull
  public final TextView tvLinkedStatus;

  @NonNull
  public final TextView tvName;

  /**
   * The group heading, hidden when the item has no remarks.
   */
  @NonNull
  public final TextView tvTitle;

  private ListItemBluetoothBinding(@NonNull LinearLayout rootView, @NonNull TextView tvClose,
      @NonNull TextView tvLinkedStatus, @NonNull TextView tvName, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.tvClose = tvClose;
    this.tvLinkedStatus = tvLinkedStatus;
    this.tvName = tvName;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListItemBluetoothBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListItemBluetoothBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches, so when attachToParent is true the parent must be non-null for
    // the addView below.
    View root = inflater.inflate(R.layout.list_item_bluetooth, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListItemBluetoothBinding bind(@NonNull View rootView) {
    int id;
    // A break leaves the block with id set to the missing resource; the constructor below runs
    // only when all four views were found.
    missingId: {
      id = R.id.tvClose;
      TextView tvClose = ViewBindings.findChildViewById(rootView, id);
      if (tvClose == null) {
        break missingId;
      }

      id = R.id.tvLinkedStatus;
      TextView tvLinkedStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvLinkedStatus == null) {
        break missingId;
      }

      id = R.id.tvName;
      TextView tvName = ViewBindings.findChildViewById(rootView, id);
      if (tvName == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      return new ListItemBluetoothBinding((LinearLayout) rootView, tvClose, tvLinkedStatus, tvName,
          tvTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
