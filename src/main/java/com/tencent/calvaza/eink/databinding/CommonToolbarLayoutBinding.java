/*
 * Wraps the common_toolbar_layout layout and exposes only its QMUIRelativeLayout root, since no
 * child views are bound by id.
 */
package com.tencent.calvaza.eink.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.qmuiteam.qmui.layout.QMUIRelativeLayout;
import com.tencent.calvaza.eink.R;

public final class CommonToolbarLayoutBinding implements ViewBinding {
  @NonNull
  private final QMUIRelativeLayout rootView;

  private CommonToolbarLayoutBinding(@NonNull QMUIRelativeLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public QMUIRelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CommonToolbarLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CommonToolbarLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached so the returned view is the toolbar root, not the parent; parent is still
    // passed so layout attributes become LayoutParams.
    View root = inflater.inflate(R.layout.common_toolbar_layout, parent, false);
    // addView is called on parent, so attachToParent true needs a non-null parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CommonToolbarLayoutBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The cast is the only check on the layout: any other root type throws ClassCastException.
    return new CommonToolbarLayoutBinding((QMUIRelativeLayout) rootView);
  }
}
