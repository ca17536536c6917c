/*
 * Holds typed references to the cover, author text, name text and checkbox of a recommended-book
 * item, so callers reach them without repeated id lookups. inflate places the layout's views
 * straight into the caller's parent and then binds that parent, which becomes the root. bind finds
 * each child by id in a fixed order and either builds the binding or throws for the first child it
 * cannot find.
 */
package com.tencent.calvaza.eink.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tencent.calvaza.eink.R;
import com.tencent.calvaza.ui.base.WRTextView;
import com.tencent.calvaza.ui.bookcover.BookCoverView;

import java.util.Objects;

public final class BookDetailBookRecommendItemBinding implements ViewBinding {
  /**
   * Either the view given to bind or, through inflate, the caller's parent; getRoot returns it
   * unchanged.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final BookCoverView bookCover;

  @NonNull
  public final WRTextView bookGridItemAuthor;

  @NonNull
  public final CheckBox bookGridItemCheckbox;

  @NonNull
  public final WRTextView bookGridItemName;

  private BookDetailBookRecommendItemBinding(@NonNull View rootView,
      @NonNull BookCoverView bookCover, @NonNull WRTextView bookGridItemAuthor,
      @NonNull CheckBox bookGridItemCheckbox, @NonNull WRTextView bookGridItemName) {
    this.rootView = rootView;
    this.bookCover = bookCover;
    this.bookGridItemAuthor = bookGridItemAuthor;
    this.bookGridItemCheckbox = bookGridItemCheckbox;
    this.bookGridItemName = bookGridItemName;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static BookDetailBookRecommendItemBinding bind(@NonNull View rootView) {
    // Stops at the first missing child view and reports its id.
    int id;
    // id is set before each lookup, so a break leaves it holding the id that failed: if the cover
    // is found but the author text is not, id still equals R.id.book_grid_item_author when the
    // exception is built.
    missingId: {
      id = R.id.book_cover;
      BookCoverView bookCover = ViewBindings.findChildViewById(rootView, id);
      if (bookCover == null) {
        break missingId;
      }

      id = R.id.book_grid_item_author;
      WRTextView bookGridItemAuthor = ViewBindings.findChildViewById(rootView, id);
      if (bookGridItemAuthor == null) {
        break missingId;
      }

      id = R.id.book_grid_item_checkbox;
      CheckBox bookGridItemCheckbox = ViewBindings.findChildViewById(rootView, id);
      if (bookGridItemCheckbox == null) {
        break missingId;
      }

      id = R.id.book_grid_item_name;
      WRTextView bookGridItemName = ViewBindings.findChildViewById(rootView, id);
      if (bookGridItemName == null) {
        break missingId;
      }

      return new BookDetailBookRecommendItemBinding(rootView, bookCover, bookGridItemAuthor,
          bookGridItemCheckbox, bookGridItemName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static BookDetailBookRecommendItemBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // The two-argument inflate attaches the new views to parent and bind then searches parent, so
    // a null parent is rejected here with the message parent.
    Objects.requireNonNull(parent, "parent");
    inflater.inflate(R.layout.book_detail_book_recommend_item, parent);
    return BookDetailBookRecommendItemBinding.bind(parent);
  }
}
