/*
 * Wraps the book_grid_item_top layout, whose root is the image view for a cover's top icon, so
 * bookCoverTopIcon and getRoot return the same AppCompatImageView. inflate builds the view
 * detached, adds it to parent only when asked, and hands it to bind.
 */
package com.tencent.calvaza.eink.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;

import com.tencent.calvaza.eink.R;

public final class BookGridItemTopBinding implements ViewBinding {
  @NonNull
  private final AppCompatImageView rootView;

  @NonNull
  public final AppCompatImageView bookCoverTopIcon;

  private BookGridItemTopBinding(@NonNull AppCompatImageView rootView,
      @NonNull AppCompatImageView bookCoverTopIcon) {
    this.rootView = rootView;
    this.bookCoverTopIcon = bookCoverTopIcon;
  }

  @Override
  @NonNull
  public AppCompatImageView getRoot() {
    return rootView;
  }

  @NonNull
  public static BookGridItemTopBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BookGridItemTopBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the inflater from attaching; parent only provides layout params, and it must be
    // non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.book_grid_item_top, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BookGridItemTopBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The cast throws ClassCastException when rootView is not an AppCompatImageView.
    AppCompatImageView bookCoverTopIcon = (AppCompatImageView) rootView;

    return new BookGridItemTopBinding((AppCompatImageView) rootView, bookCoverTopIcon);
  }
}
