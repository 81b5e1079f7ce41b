/*
 * Connects the ly_button_print layout to its two text views, tvPrint and tvPrintPreview. inflate
 * creates the tree and passes its root to bind. bind finds both views in order and then calls the
 * private constructor. A missing view ends binding with an exception naming its id.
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

public final class LyButtonPrintBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tvPrint;

  @NonNull
  public final TextView tvPrintPreview;

  private LyButtonPrintBinding(@NonNull LinearLayout rootView, @NonNull TextView tvPrint,
      @NonNull TextView tvPrintPreview) {
    this.rootView = rootView;
    this.tvPrint = tvPrint;
    this.tvPrintPreview = tvPrintPreview;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LyButtonPrintBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LyButtonPrintBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false returns the layout's own root, which bind expects, while a non-null
    // parent still supplies its LayoutParams; a true attachToParent needs a non-null parent.
    View root = inflater.inflate(R.layout.ly_button_print, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LyButtonPrintBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup sets id first, so a break leaves the first missing id for the error below; with
    // tvPrint absent, tvPrintPreview is not checked.
    missingId: {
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

      // The cast requires a LinearLayout root; any other root throws ClassCastException.
      return new LyButtonPrintBinding((LinearLayout) rootView, tvPrint, tvPrintPreview);
    }
    // The numeric id is resolved to its resource name for the message; an unnamed id makes
    // getResourceName throw instead.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
