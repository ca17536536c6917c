/*
 * Holds typed references to the cover, author text, name text and checkbox of a
 * store-recommendation tile in the book grid. inflate attaches the layout's views to the caller's
 * parent and then binds that parent, which getRoot later returns. bind resolves the four children
 * by id in a fixed order; it builds the binding only when all are found and otherwise throws for
 * the first absent one.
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

public final class BookGridItemStoreRecommendBinding implements ViewBinding {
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

  private BookGridItemStoreRecommendBinding(@NonNull View rootView,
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
  public static BookGridItemStoreRecommendBinding bind(@NonNull View rootView) {
    // Stops at the first missing child view and reports its id.
    int id;
    // Each lookup first stores its id, so breaking out leaves id on the failing view; for example,
    // with cover, author and checkbox found but no name text, the error is built from
    // R.id.book_grid_item_name.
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

      return new BookGridItemStoreRecommendBinding(rootView, bookCover, bookGridItemAuthor,
          bookGridItemCheckbox, bookGridItemName);
    }
    // getResourceName turns the numeric id into its full resource name so the message names the
    // missing view readably.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static BookGridItemStoreRecommendBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // bind runs on parent, so a null parent is rejected before anything is inflated.
    Objects.requireNonNull(parent, "parent");
    inflater.inflate(R.layout.book_grid_item_store_recommend, parent);
    return BookGridItemStoreRecommendBinding.bind(parent);
  }
}
