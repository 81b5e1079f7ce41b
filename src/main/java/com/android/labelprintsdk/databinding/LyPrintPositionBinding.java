/*
 * Binds the ly_print_position layout, exposing two ClearEditText fields, a total-count TextView
 * and the root again under the name main. inflate builds the tree and delegates to bind. bind
 * resolves each child by id, throws a NullPointerException naming the first one absent, and
 * otherwise returns a holder whose fields never change.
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
import com.common.widget.ClearEditText;

public final class LyPrintPositionBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ClearEditText edtEndNum;

  @NonNull
  public final ClearEditText edtStartNum;

  /**
   * Same object as rootView: bind fills it from the root cast, not from a lookup, so it can never
   * be reported missing.
   */
  @NonNull
  public final LinearLayout main;

  @NonNull
  public final TextView tvTotalNum;

  private LyPrintPositionBinding(@NonNull LinearLayout rootView, @NonNull ClearEditText edtEndNum,
      @NonNull ClearEditText edtStartNum, @NonNull LinearLayout main,
      @NonNull TextView tvTotalNum) {
    this.rootView = rootView;
    this.edtEndNum = edtEndNum;
    this.edtStartNum = edtStartNum;
    this.main = main;
    this.tvTotalNum = tvTotalNum;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LyPrintPositionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LyPrintPositionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is always false here; parent only supplies layout params, and a true flag with a null
    // parent fails at the addView below.
    View root = inflater.inflate(R.layout.ly_print_position, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LyPrintPositionBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing child view.
    int id;
    missingId: {
      // Checks run in order edtEndNum, edtStartNum, tvTotalNum; id keeps the value of the check
      // that failed, so only the first absent view is named.
      id = R.id.edtEndNum;
      ClearEditText edtEndNum = ViewBindings.findChildViewById(rootView, id);
      if (edtEndNum == null) {
        break missingId;
      }

      id = R.id.edtStartNum;
      ClearEditText edtStartNum = ViewBindings.findChildViewById(rootView, id);
      if (edtStartNum == null) {
        break missingId;
      }

      // Needs no id check because the root is reused; a root that is not a LinearLayout throws
      // ClassCastException here before tvTotalNum is looked up.
      LinearLayout main = (LinearLayout) rootView;

      id = R.id.tvTotalNum;
      TextView tvTotalNum = ViewBindings.findChildViewById(rootView, id);
      if (tvTotalNum == null) {
        break missingId;
      }

      return new LyPrintPositionBinding((LinearLayout) rootView, edtEndNum, edtStartNum, main,
          tvTotalNum);
    }
    // Only reached through a break, when id holds the missing view's id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
