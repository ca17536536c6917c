/*
 * Binds the book_cover_mask layout, whose root is itself a CheckableMaskView and which exposes no
 * other children.
 */
package com.tencent.calvaza.eink.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.tencent.calvaza.eink.R;
import com.tencent.calvaza.ui.CheckableMaskView;

public final class BookCoverMaskBinding implements ViewBinding {
  @NonNull
  private final CheckableMaskView rootView;

  private BookCoverMaskBinding(@NonNull CheckableMaskView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public CheckableMaskView getRoot() {
    return rootView;
  }

  @NonNull
  public static BookCoverMaskBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates detached and attaches by hand only when attachToParent is true; a null parent in that
   * case throws NullPointerException.
   */
  @NonNull
  public static BookCoverMaskBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.book_cover_mask, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * No child lookups occur. A null root throws NullPointerException with the message "rootView",
   * and a root of any other type than CheckableMaskView throws ClassCastException at the cast.
   */
  @NonNull
  public static BookCoverMaskBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new BookCoverMaskBinding((CheckableMaskView) rootView);
  }
}
