/*
 * Wraps the ly_paper_type layout so callers reach its two NumEditView2 fields and its TabView
 * without repeated id lookups. Both inflate overloads build the view tree and pass it to bind, and
 * bind can also be called on a view inflated elsewhere. bind resolves each child by id, stops at
 * the first one absent with a NullPointerException naming it, and otherwise returns a holder whose
 * fields never change.
 */
package com.android.labelprintsdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.android.labelprintsdk.R;
import com.common.widget.TabView;
import com.common.widget.NumEditView2;

public final class LyPaperTypeBinding implements ViewBinding {
  /**
   * The layout's top view; bind casts it to LinearLayout, so a root of another type throws
   * ClassCastException there.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final NumEditView2 edtNum2;

  @NonNull
  public final NumEditView2 edtPageNum;

  @NonNull
  public final TabView tabView;

  private LyPaperTypeBinding(@NonNull LinearLayout rootView, @NonNull NumEditView2 edtNum2,
      @NonNull NumEditView2 edtPageNum, @NonNull TabView tabView) {
    this.rootView = rootView;
    this.edtNum2 = edtNum2;
    this.edtPageNum = edtPageNum;
    this.tabView = tabView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LyPaperTypeBinding inflate(@NonNull LayoutInflater inflater) {
    // Passing no parent means the root gets no layout params from a container and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LyPaperTypeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is always false here: parent only supplies layout params, and attaching is done by
    // hand below, so passing true with a null parent fails at addView.
    View root = inflater.inflate(R.layout.ly_paper_type, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LyPaperTypeBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing child view.
    int id;
    missingId: {
      // Lookups run in field order, so the reported id is the earliest one missing: if edtNum2 is
      // found but edtPageNum is not, id still holds R.id.edtPageNum at the break.
      id = R.id.edtNum2;
      NumEditView2 edtNum2 = ViewBindings.findChildViewById(rootView, id);
      if (edtNum2 == null) {
        break missingId;
      }

      id = R.id.edtPageNum;
      NumEditView2 edtPageNum = ViewBindings.findChildViewById(rootView, id);
      if (edtPageNum == null) {
        break missingId;
      }

      id = R.id.tabView;
      TabView tabView = ViewBindings.findChildViewById(rootView, id);
      if (tabView == null) {
        break missingId;
      }

      return new LyPaperTypeBinding((LinearLayout) rootView, edtNum2, edtPageNum, tabView);
    }
    // Reached only after a break; getResourceName turns the held id into its full resource name
    // for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
