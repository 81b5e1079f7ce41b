/*
 * Wraps the ly_divider layout, which exposes no named child views: the binding holds only the root
 * View, whatever its type, so bind never casts or looks anything up and only rejects a null root.
 */
package com.android.labelprintsdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.android.labelprintsdk.R;

public final class LyDividerBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  private LyDividerBinding(@NonNull View rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static LyDividerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LyDividerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches directly. Attaching is done afterwards through addView, which needs
    // a non-null parent.
    View root = inflater.inflate(R.layout.ly_divider, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LyDividerBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new LyDividerBinding(rootView);
  }
}
