/*
 * Holds typed references to the cover, name text and checkbox of a plain book-grid tile. inflate
 * adds the layout's views to the caller's parent and binds that parent, so the parent is the root
 * getRoot returns. bind looks up the three children by id in order and throws naming the first one
 * it cannot find.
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

public final class BookGridItemBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final BookCoverView bookCover;

  @NonNull
  public final CheckBox bookGridItemCheckbox;

  @NonNull
  public final WRTextView bookGridItemName;

  private BookGridItemBinding(@NonNull View rootView, @NonNull BookCoverView bookCover,
      @NonNull CheckBox bookGridItemCheckbox, @NonNull WRTextView bookGridItemName) {
    this.rootView = rootView;
    this.bookCover = bookCover;
    this.bookGridItemCheckbox = bookGridItemCheckbox;
    this.bookGridItemName = bookGridItemName;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static BookGridItemBinding bind(@NonNull View rootView) {
    // Stops at the first missing child view and reports its id.
    int id;
    // Because id is updated before each lookup, a failure reports the view that failed: with the
    // cover present but no checkbox, the message is built from R.id.book_grid_item_checkbox.
    missingId: {
      id = R.id.book_cover;
      BookCoverView bookCover = ViewBindings.findChildViewById(rootView, id);
      if (bookCover == null) {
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

      return new BookGridItemBinding(rootView, bookCover, bookGridItemCheckbox, bookGridItemName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static BookGridItemBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    Objects.requireNonNull(parent, "parent");
    // With a non-null parent this inflate call attaches the views to it, which is why the parent,
    // not a returned view, is bound next.
    inflater.inflate(R.layout.book_grid_item, parent);
    return BookGridItemBinding.bind(parent);
  }
}
