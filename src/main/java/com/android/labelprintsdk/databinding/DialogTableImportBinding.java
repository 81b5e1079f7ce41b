/*
 * Connects the twelve named children of the dialog_table_import layout to typed fields: a close
 * icon, a list, several text views and containers. inflate creates the tree with the layout's root
 * as the top view and passes that root to bind. bind checks every id in a fixed order, from
 * ivClose to tvWXImport, and only a fully resolved set reaches the private constructor. The first
 * id that cannot be found stops the lookups and raises an exception naming that id. All fields are
 * final, so an instance cannot later be pointed at a different tree.
 */
package com.android.labelprintsdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.android.labelprintsdk.R;

public final class DialogTableImportBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivClose;

  @NonNull
  public final LinearLayout lyClean;

  @NonNull
  public final LinearLayout lyImportData;

  @NonNull
  public final LinearLayout lyOtherImport;

  /**
   * A RecyclerView with no adapter or layout manager set here; whoever uses the binding must
   * attach both before the list shows rows.
   */
  @NonNull
  public final RecyclerView rvExpanded;

  @NonNull
  public final TextView tvConfirm;

  /**
   * Despite its tv prefix, this field is typed as a FrameLayout, so callers can use container
   * methods on it but not TextView ones such as setText.
   */
  @NonNull
  public final FrameLayout tvOtherChoose;

  @NonNull
  public final TextView tvPhoneImport;

  @NonNull
  public final TextView tvQQImport;

  @NonNull
  public final TextView tvScan;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final TextView tvWXImport;

  private DialogTableImportBinding(@NonNull LinearLayout rootView, @NonNull ImageView ivClose,
      @NonNull LinearLayout lyClean, @NonNull LinearLayout lyImportData,
      @NonNull LinearLayout lyOtherImport, @NonNull RecyclerView rvExpanded,
      @NonNull TextView tvConfirm, @NonNull FrameLayout tvOtherChoose,
      @NonNull TextView tvPhoneImport, @NonNull TextView tvQQImport, @NonNull TextView tvScan,
      @NonNull TextView tvTitle, @NonNull TextView tvWXImport) {
    this.rootView = rootView;
    this.ivClose = ivClose;
    this.lyClean = lyClean;
    this.lyImportData = lyImportData;
    this.lyOtherImport = lyOtherImport;
    this.rvExpanded = rvExpanded;
    this.tvConfirm = tvConfirm;
    this.tvOtherChoose = tvOtherChoose;
    this.tvPhoneImport = tvPhoneImport;
    this.tvQQImport = tvQQImport;
    this.tvScan = tvScan;
    this.tvTitle = tvTitle;
    this.tvWXImport = tvWXImport;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogTableImportBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogTableImportBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the call returns the layout's own root, not the parent; a non-null
    // parent still supplies that root's LayoutParams before the manual addView. attachToParent
    // true with a null parent fails at addView.
    View root = inflater.inflate(R.layout.dialog_table_import, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogTableImportBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block lets every failed lookup jump to one shared error path; id is assigned
    // before each search so that path reports the view that was missing. With two views missing,
    // only the earlier one in this order is named.
    missingId: {
      id = R.id.ivClose;
      ImageView ivClose = ViewBindings.findChildViewById(rootView, id);
      if (ivClose == null) {
        break missingId;
      }

      id = R.id.lyClean;
      LinearLayout lyClean = ViewBindings.findChildViewById(rootView, id);
      if (lyClean == null) {
        break missingId;
      }

      id = R.id.lyImportData;
      LinearLayout lyImportData = ViewBindings.findChildViewById(rootView, id);
      if (lyImportData == null) {
        break missingId;
      }

      id = R.id.lyOtherImport;
      LinearLayout lyOtherImport = ViewBindings.findChildViewById(rootView, id);
      if (lyOtherImport == null) {
        break missingId;
      }

      id = R.id.rvExpanded;
      RecyclerView rvExpanded = ViewBindings.findChildViewById(rootView, id);
      if (rvExpanded == null) {
        break missingId;
      }

      id = R.id.tvConfirm;
      TextView tvConfirm = ViewBindings.findChildViewById(rootView, id);
      if (tvConfirm == null) {
        break missingId;
      }

      id = R.id.tvOtherChoose;
      FrameLayout tvOtherChoose = ViewBindings.findChildViewById(rootView, id);
      if (tvOtherChoose == null) {
        break missingId;
      }

      id = R.id.tvPhoneImport;
      TextView tvPhoneImport = ViewBindings.findChildViewById(rootView, id);
      if (tvPhoneImport == null) {
        break missingId;
      }

      id = R.id.tvQQImport;
      TextView tvQQImport = ViewBindings.findChildViewById(rootView, id);
      if (tvQQImport == null) {
        break missingId;
      }

      id = R.id.tvScan;
      TextView tvScan = ViewBindings.findChildViewById(rootView, id);
      if (tvScan == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.tvWXImport;
      TextView tvWXImport = ViewBindings.findChildViewById(rootView, id);
      if (tvWXImport == null) {
        break missingId;
      }

      // Runs only when all twelve lookups succeeded; the cast needs the layout's root to be a
      // LinearLayout, or ClassCastException is thrown.
      return new DialogTableImportBinding((LinearLayout) rootView, ivClose, lyClean, lyImportData,
          lyOtherImport, rvExpanded, tvConfirm, tvOtherChoose, tvPhoneImport, tvQQImport, tvScan,
          tvTitle, tvWXImport);
    }
    // The numeric id is turned into its resource name so the message names the missing view, for
    // example a layout lacking tvScan reports that id after the earlier lookups have passed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
