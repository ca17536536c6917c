/*
 * Binds the finish_reading_recommend_book_view layout to a cover view and a title view. inflate
 * adds the layout straight into the caller's parent and then binds that parent itself. As a
 * result, getRoot returns the parent, and the two fields are looked up among its children.
 */
package com.tencent.calvaza.eink.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tencent.calvaza.eink.R;
import com.tencent.calvaza.ui.base.WRTextView;
import com.tencent.calvaza.ui.bookcover.BookCoverView;

import java.util.Objects;

public final class FinishReadingRecommendBookViewBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final BookCoverView bookItemCover;

  @NonNull
  public final WRTextView bookItemTitle;

  private FinishReadingRecommendBookViewBinding(@NonNull View rootView,
      @NonNull BookCoverView bookItemCover, @NonNull WRTextView bookItemTitle) {
    this.rootView = rootView;
    this.bookItemCover = bookItemCover;
    this.bookItemTitle = bookItemTitle;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static FinishReadingRecommendBookViewBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // Rejects a null parent up front with the message parent, because parent is both the inflation
    // target and the view that becomes the binding's root.
    Objects.requireNonNull(parent, "parent");
    // The two-argument inflate attaches the content to parent, and its return value is not used.
    // The lookups that follow search parent's children.
    inflater.inflate(R.layout.finish_reading_recommend_book_view, parent);
    return bind(parent);
  }

  @NonNull
  public static FinishReadingRecommendBookViewBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the first missing view can be reported.
    int id;
    missingId: {
      id = R.id.book_item_cover;
      BookCoverView bookItemCover = ViewBindings.findChildViewById(rootView, id);
      if (bookItemCover == null) {
        break missingId;
      }

      id = R.id.book_item_title;
      WRTextView bookItemTitle = ViewBindings.findChildViewById(rootView, id);
      if (bookItemTitle == null) {
        break missingId;
      }

      return new FinishReadingRecommendBookViewBinding(rootView, bookItemCover, bookItemTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
