/*
 * Binds the small book item layout, a cover view and three text lines, to typed references. Unlike
 * a standalone binding, inflate pours the layout into a caller-supplied parent and binds that
 * parent. The parent then becomes this binding's root. bind searches under the given view for each
 * of the four children and fails on the first one it cannot find.
 */
package com.tencent.calvaza.eink.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tencent.calvaza.eink.R;
import com.tencent.calvaza.ui.bookcover.BookCoverView;

import java.util.Objects;

public final class BookstoreSmallBookItemBinding implements ViewBinding {
  /**
   * After inflate this is the caller's parent, not a view created from the layout, so getRoot
   * hands back a container the caller already owned.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final BookCoverView bookstoreSmallBookCover;

  @NonNull
  public final TextView bookstoreSmallLine1;

  @NonNull
  public final TextView bookstoreSmallLine2;

  @NonNull
  public final TextView bookstoreSmallLine3;

  private BookstoreSmallBookItemBinding(@NonNull View rootView,
      @NonNull BookCoverView bookstoreSmallBookCover, @NonNull TextView bookstoreSmallLine1,
      @NonNull TextView bookstoreSmallLine2, @NonNull TextView bookstoreSmallLine3) {
    this.rootView = rootView;
    this.bookstoreSmallBookCover = bookstoreSmallBookCover;
    this.bookstoreSmallLine1 = bookstoreSmallLine1;
    this.bookstoreSmallLine2 = bookstoreSmallLine2;
    this.bookstoreSmallLine3 = bookstoreSmallLine3;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static BookstoreSmallBookItemBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // A parent is mandatory, since the layout's views are placed under it. A null parent fails
    // here with the message "parent" instead of failing later inside the inflater.
    Objects.requireNonNull(parent, "parent");
    // The two-argument inflate attaches to a non-null root, so the inflated views land under
    // parent and the returned view is not kept.
    inflater.inflate(R.layout.bookstore_small_book_item, parent);
    // Binding parent works because the lookups in bind search under it, where the inflated
    // children now sit.
    return bind(parent);
  }

  @NonNull
  public static BookstoreSmallBookItemBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by its id.
    int id;
    missingId: {
      id = R.id.bookstore_small_book_cover;
      BookCoverView bookstoreSmallBookCover = ViewBindings.findChildViewById(rootView, id);
      if (bookstoreSmallBookCover == null) {
        break missingId;
      }

      id = R.id.bookstore_small_line1;
      TextView bookstoreSmallLine1 = ViewBindings.findChildViewById(rootView, id);
      if (bookstoreSmallLine1 == null) {
        break missingId;
      }

      id = R.id.bookstore_small_line2;
      TextView bookstoreSmallLine2 = ViewBindings.findChildViewById(rootView, id);
      if (bookstoreSmallLine2 == null) {
        break missingId;
      }

      id = R.id.bookstore_small_line3;
      TextView bookstoreSmallLine3 = ViewBindings.findChildViewById(rootView, id);
      if (bookstoreSmallLine3 == null) {
        break missingId;
      }

      // No cast is made, so any view type is accepted as the root, provided the four children
      // exist under it.
      return new BookstoreSmallBookItemBinding(rootView, bookstoreSmallBookCover,
          bookstoreSmallLine1, bookstoreSmallLine2, bookstoreSmallLine3);
    }
    // For example, a layout lacking bookstore_small_line3 passes the first three checks and throws
    // naming that id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
