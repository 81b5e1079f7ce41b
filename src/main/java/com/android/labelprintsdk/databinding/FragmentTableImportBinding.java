/*
 * Connects the fragment_table_import layout to typed fields: three included sub-layouts, each held
 * as its own binding, plus a list and several text views. inflate builds the tree and hands the
 * root to bind. bind looks up each id in order, wraps the included sections in their nested
 * bindings and calls the private constructor only when every view is present. Callers reach the
 * inner views of an included section through its nested binding, such as lyPrintPosition, and not
 * through fields here.
 */
package com.android.labelprintsdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.android.labelprintsdk.R;

public final class FragmentTableImportBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout lyClean;

  @NonNull
  public final LyLabelTitleBinding lyLabelName;

  @NonNull
  public final LyPrintPositionBinding lyPrintPosition;

  @NonNull
  public final LyTableRowBinding lyTableTitle;

  /**
   * The RecyclerView arrives with no adapter or layout manager from this class; the owner must set
   * both for rows to appear.
   */
  @NonNull
  public final RecyclerView rvElement;

  @NonNull
  public final TextView tvChoose;

  @NonNull
  public final TextView tvCleanData;

  /**
   * Though named with a tv prefix, this is typed as a LinearLayout and offers no TextView methods.
   */
  @NonNull
  public final LinearLayout tvImportData;

  @NonNull
  public final TextView tvTableTip;

  @NonNull
  public final TextView tvTotalNum2;

  @NonNull
  public final TextView tvWarn;

  private FragmentTableImportBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout lyClean, @NonNull LyLabelTitleBinding lyLabelName,
      @NonNull LyPrintPositionBinding lyPrintPosition, @NonNull LyTableRowBinding lyTableTitle,
      @NonNull RecyclerView rvElement, @NonNull TextView tvChoose, @NonNull TextView tvCleanData,
      @NonNull LinearLayout tvImportData, @NonNull TextView tvTableTip,
      @NonNull TextView tvTotalNum2, @NonNull TextView tvWarn) {
    this.rootView = rootView;
    this.lyClean = lyClean;
    this.lyLabelName = lyLabelName;
    this.lyPrintPosition = lyPrintPosition;
    this.lyTableTitle = lyTableTitle;
    this.rvElement = rvElement;
    this.tvChoose = tvChoose;
    this.tvCleanData = tvCleanData;
    this.tvImportData = tvImportData;
    this.tvTableTip = tvTableTip;
    this.tvTotalNum2 = tvTotalNum2;
    this.tvWarn = tvWarn;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentTableImportBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentTableImportBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false keeps the returned view equal to the layout root, which bind needs; a
    // given parent still shapes that root's LayoutParams. When attachToParent is true, parent must
    // not be null.
    View root = inflater.inflate(R.layout.fragment_table_import, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentTableImportBinding bind(@NonNull View rootView) {
    int id;
    // id is set before every lookup, so breaking out of this labeled block leaves the first
    // missing view's id for the error below; lookups after it are skipped.
    missingId: {
      id = R.id.lyClean;
      LinearLayout lyClean = ViewBindings.findChildViewById(rootView, id);
      if (lyClean == null) {
        break missingId;
      }

      id = R.id.lyLabelName;
      View lyLabelName = ViewBindings.findChildViewById(rootView, id);
      if (lyLabelName == null) {
        break missingId;
      }
      // The included sections are found as plain Views and only then given their own bindings, one
      // each for lyLabelName, lyPrintPosition and lyTableTitle; a null check runs before each bind
      // so a missing section is reported by its id here.
      LyLabelTitleBinding binding_lyLabelName = LyLabelTitleBinding.bind(lyLabelName);

      id = R.id.lyPrintPosition;
      View lyPrintPosition = ViewBindings.findChildViewById(rootView, id);
      if (lyPrintPosition == null) {
        break missingId;
      }
      LyPrintPositionBinding binding_lyPrintPosition = LyPrintPositionBinding.bind(lyPrintPosition);

      id = R.id.lyTableTitle;
      View lyTableTitle = ViewBindings.findChildViewById(rootView, id);
      if (lyTableTitle == null) {
        break missingId;
      }
      LyTableRowBinding binding_lyTableTitle = LyTableRowBinding.bind(lyTableTitle);

      id = R.id.rvElement;
      RecyclerView rvElement = ViewBindings.findChildViewById(rootView, id);
      if (rvElement == null) {
        break missingId;
      }

      id = R.id.tvChoose;
      TextView tvChoose = ViewBindings.findChildViewById(rootView, id);
      if (tvChoose == null) {
        break missingId;
      }

      id = R.id.tvCleanData;
      TextView tvCleanData = ViewBindings.findChildViewById(rootView, id);
      if (tvCleanData == null) {
        break missingId;
      }

      id = R.id.tvImportData;
      LinearLayout tvImportData = ViewBindings.findChildViewById(rootView, id);
      if (tvImportData == null) {
        break missingId;
      }

      id = R.id.tvTableTip;
      TextView tvTableTip = ViewBindings.findChildViewById(rootView, id);
      if (tvTableTip == null) {
        break missingId;
      }

      id = R.id.tvTotalNum2;
      TextView tvTotalNum2 = ViewBindings.findChildViewById(rootView, id);
      if (tvTotalNum2 == null) {
        break missingId;
      }

      id = R.id.tvWarn;
      TextView tvWarn = ViewBindings.findChildViewById(rootView, id);
      if (tvWarn == null) {
        break missingId;
      }

      // Reached only when all eleven child lookups succeeded; a layout root other than
      // LinearLayout makes the cast throw ClassCastException.
      return new FragmentTableImportBinding((LinearLayout) rootView, lyClean, binding_lyLabelName,
          binding_lyPrintPosition, binding_lyTableTitle, rvElement, tvChoose, tvCleanData,
          tvImportData, tvTableTip, tvTotalNum2, tvWarn);
    }
    // The error path turns the failing numeric id into its resource name for the message; an id
    // with no name makes getResourceName throw instead.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
