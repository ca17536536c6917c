/*
 * Binds the book_cover_unread_dot layout, exposing only its root view, which may be any View type.
 */
package com.tencent.calvaza.eink.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.tencent.calvaza.eink.R;

public final class BookCoverUnreadDotBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  private BookCoverUnreadDotBinding(@NonNull View rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static BookCoverUnreadDotBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The layout is inflated detached and is added to parent only when attachToParent is true, which
   * requires a non-null parent.
   */
  @NonNull
  public static BookCoverUnreadDotBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.book_cover_unread_dot, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Only null is rejected, with a NullPointerException whose message is "rootView". Since no cast
   * or child lookup is made, any view is accepted as the root.
   */
  @NonNull
  public static BookCoverUnreadDotBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new BookCoverUnreadDotBinding(rootView);
  }
}
