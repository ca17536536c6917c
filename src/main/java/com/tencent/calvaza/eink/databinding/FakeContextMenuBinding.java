/*
 * Wraps the fake_context_menu layout, whose root QMUIFrameLayout is also exposed as the
 * contextMenu field, so both refer to the same view.
 */
package com.tencent.calvaza.eink.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.qmuiteam.qmui.layout.QMUIFrameLayout;
import com.tencent.calvaza.eink.R;

public final class FakeContextMenuBinding implements ViewBinding {
  @NonNull
  private final QMUIFrameLayout rootView;

  /**
   * The same object as the root, not a child, so changes made through either reference affect one
   * view.
   */
  @NonNull
  public final QMUIFrameLayout contextMenu;

  private FakeContextMenuBinding(@NonNull QMUIFrameLayout rootView,
      @NonNull QMUIFrameLayout contextMenu) {
    this.rootView = rootView;
    this.contextMenu = contextMenu;
  }

  @Override
  @NonNull
  public QMUIFrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FakeContextMenuBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FakeContextMenuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached so bind gets the menu view itself; parent only supplies LayoutParams here.
    View root = inflater.inflate(R.layout.fake_context_menu, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FakeContextMenuBinding bind(@NonNull View rootView) {
    // This explicit check is needed because @NonNull is only an annotation and is not enforced at
    // runtime.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // No lookup happens: the root is cast and reused as the field, and a root of any other type
    // throws ClassCastException.
    QMUIFrameLayout contextMenu = (QMUIFrameLayout) rootView;

    return new FakeContextMenuBinding((QMUIFrameLayout) rootView, contextMenu);
  }
}
