/*
 * Holds typed references to the views of an archive tile in the book grid: a cover, a ViewStub, a
 * name text and a checkbox. inflate puts the layout's views into the caller's parent and binds
 * that parent as the root. bind looks up the four children by id in order and throws naming the
 * first one that is missing.
 */
package com.tencent.calvaza.eink.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.CheckBox;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tencent.calvaza.eink.R;
import com.tencent.calvaza.ui.base.WRTextView;
import com.tencent.calvaza.ui.bookcover.BookCoverView;

import java.util.Objects;

public final class BookGridArchiveItemBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final BookCoverView archiveBookCover;

  /**
   * This reference stays on the ViewStub object; inflating the stub replaces it in the hierarchy,
   * so this field does not point at the inflated content.
   */
  @NonNull
  public final ViewStub archiveCoverTop;

  @NonNull
  public final CheckBox bookGridItemCheckbox;

  @NonNull
  public final WRTextView bookGridItemName;

  private BookGridArchiveItemBinding(@NonNull View rootView,
      @NonNull BookCoverView archiveBookCover, @NonNull ViewStub archiveCoverTop,
      @NonNull CheckBox bookGridItemCheckbox, @NonNull WRTextView bookGridItemName) {
    this.rootView = rootView;
    this.archiveBookCover = archiveBookCover;
    this.archiveCoverTop = archiveCoverTop;
    this.bookGridItemCheckbox = bookGridItemCheckbox;
    this.bookGridItemName = bookGridItemName;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static BookGridArchiveItemBinding bind(@NonNull View rootView) {
    // Stops at the first missing child view and reports its id.
    int id;
    missingId: {
      id = R.id.archive_book_cover;
      BookCoverView archiveBookCover = ViewBindings.findChildViewById(rootView, id);
      if (archiveBookCover == null) {
        break missingId;
      }

      // A ViewStub is found by id like any other view only while it is still in the hierarchy, so
      // bind must run before the stub is inflated.
      id = R.id.archive_cover_top;
      ViewStub archiveCoverTop = ViewBindings.findChildViewById(rootView, id);
      if (archiveCoverTop == null) {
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

      return new BookGridArchiveItemBinding(rootView, archiveBookCover, archiveCoverTop,
          bookGridItemCheckbox, bookGridItemName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static BookGridArchiveItemBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // bind searches parent, so a null parent is rejected here before inflating.
    Objects.requireNonNull(parent, "parent");
    inflater.inflate(R.layout.book_grid_archive_item, parent);
    return BookGridArchiveItemBinding.bind(parent);
  }
}
