/*
 * Holds typed references to the author, cover, info wrapper, title and checkbox views of the
 * book_list_small_item_content layout. inflate adds the layout's views straight into the caller's
 * parent and then binds that parent, so the parent itself becomes the root. bind can also be
 * called on any view that already contains these children. The private constructor is reached only
 * through bind, which throws instead of returning a partly filled binding.
 */
package com.tencent.calvaza.eink.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tencent.calvaza.eink.R;
import com.tencent.calvaza.ui.base.WRTextView;
import com.tencent.calvaza.ui.bookcover.BookCoverView;

import java.util.Objects;

public final class BookListSmallItemContentBinding implements ViewBinding {
  /**
   * This is whatever view bind received, so after inflate it is the caller's parent, not a newly
   * created view.
   */
  @NonNull private final View rootView;
  @NonNull public final WRTextView bookListBaseBookAuthor;
  @NonNull public final BookCoverView bookListBaseBookCover;
  @NonNull public final LinearLayout bookListBaseBookInfoWrapper;
  @NonNull public final WRTextView bookListBaseBookTitle;
  @NonNull public final ImageView checkbox;

  private BookListSmallItemContentBinding(@NonNull View rootView,
      @NonNull WRTextView bookListBaseBookAuthor, @NonNull BookCoverView bookListBaseBookCover,
      @NonNull LinearLayout bookListBaseBookInfoWrapper, @NonNull WRTextView bookListBaseBookTitle,
      @NonNull ImageView checkbox) {
    this.rootView = rootView;
    this.bookListBaseBookAuthor = bookListBaseBookAuthor;
    this.bookListBaseBookCover = bookListBaseBookCover;
    this.bookListBaseBookInfoWrapper = bookListBaseBookInfoWrapper;
    this.bookListBaseBookTitle = bookListBaseBookTitle;
    this.checkbox = checkbox;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static BookListSmallItemContentBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // A null parent fails here with a NullPointerException whose message is "parent", before
    // anything is inflated. The parent is required because the inflated views are attached to it
    // and it then serves as the binding root.
    Objects.requireNonNull(parent, "parent");
    // The two-argument inflate attaches the result to parent when parent is non-null, so the
    // layout's views become children of parent and are found there by bind.
    inflater.inflate(R.layout.book_list_small_item_content, parent);
    // getRoot on the returned binding therefore gives back parent itself.
    return bind(parent);
  }

  @NonNull
  public static BookListSmallItemContentBinding bind(@NonNull View rootView) {
    // Each lookup breaks out to the error below when a required view is missing.
    int id;
    // Any failed lookup leaves this block early and skips the constructor. Because id is
    // reassigned before each lookup, it always holds the id that failed. For example, if the cover
    // is absent, id is R.id.book_list_base_book_cover when control reaches the error below.
    missingId: {
      id = R.id.book_list_base_book_author;
      WRTextView bookListBaseBookAuthor = ViewBindings.findChildViewById(rootView, id);
      if (bookListBaseBookAuthor == null) {
        break missingId;
      }

      id = R.id.book_list_base_book_cover;
      BookCoverView bookListBaseBookCover = ViewBindings.findChildViewById(rootView, id);
      if (bookListBaseBookCover == null) {
        break missingId;
      }

      id = R.id.book_list_base_book_info_wrapper;
      LinearLayout bookListBaseBookInfoWrapper = ViewBindings.findChildViewById(rootView, id);
      if (bookListBaseBookInfoWrapper == null) {
        break missingId;
      }

      id = R.id.book_list_base_book_title;
      WRTextView bookListBaseBookTitle = ViewBindings.findChildViewById(rootView, id);
      if (bookListBaseBookTitle == null) {
        break missingId;
      }

      id = R.id.checkbox;
      ImageView checkbox = ViewBindings.findChildViewById(rootView, id);
      if (checkbox == null) {
        break missingId;
      }

      return new BookListSmallItemContentBinding(rootView, bookListBaseBookAuthor,
          bookListBaseBookCover, bookListBaseBookInfoWrapper, bookListBaseBookTitle, checkbox);
    }
    // getResourceName turns the numeric id into its full resource name so the exception names the
    // view that is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
