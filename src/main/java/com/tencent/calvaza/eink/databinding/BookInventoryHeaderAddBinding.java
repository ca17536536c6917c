/*
 * Inflates the add-header layout into a given parent and exposes its BookAddView and description
 * TextView as fields, with that parent as the root. bind finds both views by id and throws a
 * NullPointerException naming whichever is missing first.
 */
package com.tencent.calvaza.eink.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tencent.calvaza.book.view.BookAddView;
import com.tencent.calvaza.eink.R;

import java.util.Objects;

public final class BookInventoryHeaderAddBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final BookAddView addCover;

  @NonNull
  public final TextView addDesc;

  private BookInventoryHeaderAddBinding(@NonNull View rootView, @NonNull BookAddView addCover,
      @NonNull TextView addDesc) {
    this.rootView = rootView;
    this.addCover = addCover;
    this.addDesc = addDesc;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  /**
   * parent must be non-null because the layout's views go into it and bind searches it. That same
   * parent is what getRoot later returns.
   */
  @NonNull
  public static BookInventoryHeaderAddBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    Objects.requireNonNull(parent, "parent");
    inflater.inflate(R.layout.book_inventory_header_add, parent);
    return bind(parent);
  }

  @NonNull
  public static BookInventoryHeaderAddBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.add_cover;
      BookAddView addCover = ViewBindings.findChildViewById(rootView, id);
      if (addCover == null) {
        break missingId;
      }

      // Reached only when add_cover was found, so a failure here reports add_desc.
      id = R.id.add_desc;
      TextView addDesc = ViewBindings.findChildViewById(rootView, id);
      if (addDesc == null) {
        break missingId;
      }

      return new BookInventoryHeaderAddBinding(rootView, addCover, addDesc);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
