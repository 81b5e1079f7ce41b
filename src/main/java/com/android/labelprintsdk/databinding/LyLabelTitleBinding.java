/*
 * Connects the ly_label_title layout to two LinearLayout fields: a child found by the id item, and
 * main, which is the root itself. inflate creates the tree and passes its root to bind. Only one
 * child lookup is needed before the private constructor runs.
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

public final class LyLabelTitleBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout item;

  @NonNull
  public final LinearLayout main;

  private LyLabelTitleBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout item,
      @NonNull LinearLayout main) {
    this.rootView = rootView;
    this.item = item;
    this.main = main;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LyLabelTitleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LyLabelTitleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false keeps the returned view the layout root; a non-null parent still shapes
    // its LayoutParams.
    View root = inflater.inflate(R.layout.ly_label_title, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LyLabelTitleBinding bind(@NonNull View rootView) {
    // With one required child, the lookup and its failure are handled inline, with no labeled
    // block and no shared id variable.
    LinearLayout item = ViewBindings.findChildViewById(rootView, R.id.item);
    if (item == null) {
      String missingId = rootView.getResources().getResourceName(R.id.item);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    // main is the root view itself, so main and getRoot return the same object; no child search is
    // made for it.
    LinearLayout main = (LinearLayout) rootView;

    return new LyLabelTitleBinding((LinearLayout) rootView, item, main);
  }
}
