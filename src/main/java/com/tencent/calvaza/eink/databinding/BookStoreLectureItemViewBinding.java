/*
 * Binds the book store lecture item layout to typed fields for its author, cover, intro and title
 * views. inflate adds the layout's views into a required parent and then binds that parent, so the
 * parent becomes the root. bind requires all four children and throws an exception that names the
 * first one missing.
 */
package com.tencent.calvaza.eink.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tencent.calvaza.eink.R;
import com.tencent.calvaza.ui.bookcover.BookCoverView;
import com.tencent.calvaza.ui.qqface.WRQQFaceView;

import java.util.Objects;

public final class BookStoreLectureItemViewBinding implements ViewBinding {
  @NonNull private final View rootView;
  @NonNull public final WRQQFaceView author;
  @NonNull public final BookCoverView bookCover;
  @NonNull public final WRQQFaceView intro;
  @NonNull public final WRQQFaceView title;

  private BookStoreLectureItemViewBinding(@NonNull View rootView,
      @NonNull WRQQFaceView author, @NonNull BookCoverView bookCover,
      @NonNull WRQQFaceView intro, @NonNull WRQQFaceView title) {
    this.rootView = rootView;
    this.author = author;
    this.bookCover = bookCover;
    this.intro = intro;
    this.title = title;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static BookStoreLectureItemViewBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // A null parent throws a NullPointerException with the message "parent" before any inflation.
    Objects.requireNonNull(parent, "parent");
    // The two-argument inflate attaches the views to parent, and the returned view is ignored
    // because bind searches parent itself.
    inflater.inflate(R.layout.book_store_lecture_item_view, parent);
    return bind(parent);
  }

  @NonNull
  public static BookStoreLectureItemViewBinding bind(@NonNull View rootView) {
    // Each lookup breaks out to the error below when a required view is missing.
    int id;
    // Lookups run in the order author, cover, intro, title. For example, a missing intro reports
    // R.id.intro even if the title is also missing.
    missingId: {
      id = R.id.author;
      WRQQFaceView author = ViewBindings.findChildViewById(rootView, id);
      if (author == null) {
        break missingId;
      }

      id = R.id.book_cover;
      BookCoverView bookCover = ViewBindings.findChildViewById(rootView, id);
      if (bookCover == null) {
        break missingId;
      }

      id = R.id.intro;
      WRQQFaceView intro = ViewBindings.findChildViewById(rootView, id);
      if (intro == null) {
        break missingId;
      }

      id = R.id.title;
      WRQQFaceView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      return new BookStoreLectureItemViewBinding(rootView, author, bookCover, intro, title);
    }
    // getResourceName gives the full resource name of the id that failed, and it is appended to
    // the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
