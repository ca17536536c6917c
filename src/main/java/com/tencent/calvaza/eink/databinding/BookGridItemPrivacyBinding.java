/*
 * Wraps the book_grid_item_privacy layout, whose root is itself the image view for a cover's
 * privacy icon, so both fields refer to the same AppCompatImageView. inflate creates the view
 * detached, adds it to parent only on request, and passes it to bind.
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

public final class BookGridItemPrivacyBinding implements ViewBinding {
  @NonNull
  private final AppCompatImageView rootView;

  @NonNull
  public final AppCompatImageView bookCoverPrivacyIcon;

  private BookGridItemPrivacyBinding(@NonNull AppCompatImageView rootView,
      @NonNull AppCompatImageView bookCoverPrivacyIcon) {
    this.rootView = rootView;
    this.bookCoverPrivacyIcon = bookCoverPrivacyIcon;
  }

  @Override
  @NonNull
  public AppCompatImageView getRoot() {
    return rootView;
  }

  @NonNull
  public static BookGridItemPrivacyBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BookGridItemPrivacyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.book_grid_item_privacy, parent, false);
    if (attachToParent) {
      // parent may be null only when attachToParent is false.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BookGridItemPrivacyBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // No child lookup is needed: the icon is the root view, and the cast throws ClassCastException
    // if rootView is some other kind of view.
    AppCompatImageView bookCoverPrivacyIcon = (AppCompatImageView) rootView;

    return new BookGridItemPrivacyBinding((AppCompatImageView) rootView, bookCoverPrivacyIcon);
  }
}
