/*
 * Gives typed access to the seventeen named views of the view_main layout under a RelativeLayout
 * root: two NumEditView2 inputs, two ImageViews, a RecyclerView, a TabView, a TitleBar and ten
 * TextViews. The inflate overloads inflate the layout and hand the root to bind, which looks up
 * every view by id in a fixed order and builds the binding only when all seventeen are found. The
 * first missing id ends the search and is reported by resource name in a NullPointerException, so
 * later ids are never checked in that case.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.android.labelprintsdk.R;
import com.common.widget.NumEditView2;
import com.common.widget.TabView;
import com.hjq.bar.TitleBar;

public final class ViewMainBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * edtNum2 and edtPageNum share the NumEditView2 type, so they are told apart only by their ids
   * in bind.
   */
  @NonNull
  public final NumEditView2 edtNum2;

  @NonNull
  public final NumEditView2 edtPageNum;

  @NonNull
  public final ImageView ivLabelImg;

  @NonNull
  public final ImageView ivLogo;

  @NonNull
  public final RecyclerView rvElement;

  @NonNull
  public final TextView tabEditInput;

  @NonNull
  public final TextView tabTableImport;

  @NonNull
  public final TabView tabView;

  @NonNull
  public final TitleBar titleBar;

  @NonNull
  public final TextView tvCleanData;

  @NonNull
  public final TextView tvClose;

  @NonNull
  public final TextView tvLabelName;

  @NonNull
  public final TextView tvLinkBluetooth;

  @NonNull
  public final TextView tvPrint;

  @NonNull
  public final TextView tvPrintPreview;

  @NonNull
  public final TextView tvTab1;

  @NonNull
  public final TextView tvTab2;

  /**
   * Takes the views already resolved by bind. The constructor is private, so bind is the only way
   * to create an instance.
   */
  private ViewMainBinding(@NonNull RelativeLayout rootView, @NonNull NumEditView2 edtNum2,
      @NonNull NumEditView2 edtPageNum, @NonNull ImageView ivLabelImg, @NonNull ImageView ivLogo,
      @NonNull RecyclerView rvElement, @NonNull TextView tabEditInput,
      @NonNull TextView tabTableImport, @NonNull TabView tabView, @NonNull TitleBar titleBar,
      @NonNull TextView tvCleanData, @NonNull TextView tvClose, @NonNull TextView tvLabelName,
      @NonNull TextView tvLinkBluetooth, @NonNull TextView tvPrint,
      @NonNull TextView tvPrintPreview, @NonNull TextView tvTab1, @NonNull TextView tvTab2) {
    this.rootView = rootView;
    this.edtNum2 = edtNum2;
    this.edtPageNum = edtPageNum;
    this.ivLabelImg = ivLabelImg;
    this.ivLogo = ivLogo;
    this.rvElement = rvElement;
    this.tabEditInput = tabEditInput;
    this.tabTableImport = tabTableImport;
    this.tabView = tabView;
    this.titleBar = titleBar;
    this.tvCleanData = tvCleanData;
    this.tvClose = tvClose;
    this.tvLabelName = tvLabelName;
    this.tvLinkBluetooth = tvLinkBluetooth;
    this.tvPrint = tvPrint;
    this.tvPrintPreview = tvPrintPreview;
    this.tvTab1 = tvTab1;
    this.tvTab2 = tvTab2;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewMainBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the inflater has no container to build layout params from, so the root's
    // layout_ attributes from the XML are not applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so that the returned view is the layout root that bind expects.
    // Passing parent still lets the root's layout attributes be applied.
    View root = inflater.inflate(R.layout.view_main, parent, false);
    if (attachToParent) {
      // parent must be non-null when attachToParent is true, or this call throws.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewMainBinding bind(@NonNull View rootView) {
    // Holds the id of the current lookup so that the failure path below can name it.
    int id;
    missingId: {
      id = R.id.edtNum2;
      // findChildViewById returns a generic type, so a view with this id but another class fails
      // here with a ClassCastException rather than returning null.
      NumEditView2 edtNum2 = ViewBindings.findChildViewById(rootView, id);
      if (edtNum2 == null) {
        break missingId;
      }

      id = R.id.edtPageNum;
      NumEditView2 edtPageNum = ViewBindings.findChildViewById(rootView, id);
      if (edtPageNum == null) {
        break missingId;
      }

      id = R.id.ivLabelImg;
      ImageView ivLabelImg = ViewBindings.findChildViewById(rootView, id);
      if (ivLabelImg == null) {
        break missingId;
      }

      id = R.id.ivLogo;
      ImageView ivLogo = ViewBindings.findChildViewById(rootView, id);
      if (ivLogo == null) {
        break missingId;
      }

      id = R.id.rvElement;
      RecyclerView rvElement = ViewBindings.findChildViewById(rootView, id);
      if (rvElement == null) {
        break missingId;
      }

      id = R.id.tabEditInput;
      TextView tabEditInput = ViewBindings.findChildViewById(rootView, id);
      if (tabEditInput == null) {
        break missingId;
      }

      id = R.id.tabTableImport;
      TextView tabTableImport = ViewBindings.findChildViewById(rootView, id);
      if (tabTableImport == null) {
        break missingId;
      }

      id = R.id.tabView;
      // This lookup runs only if the earlier seven succeeded. For example, with tabView absent the
      // message names R.id.tabView, and titleBar is never checked.
      TabView tabView = ViewBindings.findChildViewById(rootView, id);
      if (tabView == null) {
        break missingId;
      }

      id = R.id.titleBar;
      TitleBar titleBar = ViewBindings.findChildViewById(rootView, id);
      if (titleBar == null) {
        break missingId;
      }

      id = R.id.tvCleanData;
      TextView tvCleanData = ViewBindings.findChildViewById(rootView, id);
      if (tvCleanData == null) {
        break missingId;
      }

      id = R.id.tvClose;
      TextView tvClose = ViewBindings.findChildViewById(rootView, id);
      if (tvClose == null) {
        break missingId;
      }

      id = R.id.tvLabelName;
      TextView tvLabelName = ViewBindings.findChildViewById(rootView, id);
      if (tvLabelName == null) {
        break missingId;
      }

      id = R.id.tvLinkBluetooth;
      TextView tvLinkBluetooth = ViewBindings.findChildViewById(rootView, id);
      if (tvLinkBluetooth == null) {
        break missingId;
      }

      id = R.id.tvPrint;
      TextView tvPrint = ViewBindings.findChildViewById(rootView, id);
      if (tvPrint == null) {
        break missingId;
      }

      id = R.id.tvPrintPreview;
      TextView tvPrintPreview = ViewBindings.findChildViewById(rootView, id);
      if (tvPrintPreview == null) {
        break missingId;
      }

      id = R.id.tvTab1;
      TextView tvTab1 = ViewBindings.findChildViewById(rootView, id);
      if (tvTab1 == null) {
        break missingId;
      }

      id = R.id.tvTab2;
      TextView tvTab2 = ViewBindings.findChildViewById(rootView, id);
      if (tvTab2 == null) {
        break missingId;
      }

      // Reached only after all seventeen lookups succeed. The root cast throws ClassCastException
      // if the layout root is not a RelativeLayout.
      return new ViewMainBinding((RelativeLayout) rootView, edtNum2, edtPageNum, ivLabelImg, ivLogo,
          rvElement, tabEditInput, tabTableImport, tabView, titleBar, tvCleanData, tvClose,
          tvLabelName, tvLinkBluetooth, tvPrint, tvPrintPreview, tvTab1, tvTab2);
    }
    // Converts the stored id into its full resource name, which is what the exception message
    // shows.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
