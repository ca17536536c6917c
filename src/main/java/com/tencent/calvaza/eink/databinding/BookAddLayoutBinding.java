/*
 * Binds the views of the book_add_layout resource into one object with typed fields for its three
 * required children. The layout is inflated straight into a caller-supplied parent, and that
 * parent then acts as the root, so getRoot returns the container that was passed in and not a new
 * view. bind resolves the children under that root in a fixed order and stops at the first absent
 * one.
 */
package com.tencent.calvaza.eink.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tencent.calvaza.eink.R;
import com.tencent.calvaza.ui.CheckableMaskView;

public final class BookAddLayoutBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final AppCompatImageView add;

  @NonNull
  public final View bookCoverShadow;

  @NonNull
  public final CheckableMaskView bookGridItemMask;

  private BookAddLayoutBinding(@NonNull View rootView, @NonNull AppCompatImageView add,
      @NonNull View bookCoverShadow, @NonNull CheckableMaskView bookGridItemMask) {
    this.rootView = rootView;
    this.add = add;
    this.bookCoverShadow = bookCoverShadow;
    this.bookGridItemMask = bookGridItemMask;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  /**
   * The explicit check turns a null parent into a NullPointerException with the message "parent".
   * The layout's views are attached to parent on each call, so calling this twice on one parent
   * adds a second set of views.
   */
  @NonNull
  public static BookAddLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    inflater.inflate(R.layout.book_add_layout, parent);
    return bind(parent);
  }

  @NonNull
  public static BookAddLayoutBinding bind(@NonNull View rootView) {
    // Look up each required child; the first one missing is reported by its resource name.
    int id;
    // Every failed lookup breaks to one shared error path while id still holds the id that failed.
    // For example, if add is found but book_cover_shadow is not, the exception text ends with a
    // name of the form package:id/book_cover_shadow.
    missingId: {
      id = R.id.add;
      AppCompatImageView add = ViewBindings.findChildViewById(rootView, id);
      if (add == null) {
        break missingId;
      }

      id = R.id.book_cover_shadow;
      View bookCoverShadow = ViewBindings.findChildViewById(rootView, id);
      if (bookCoverShadow == null) {
        break missingId;
      }

      id = R.id.book_grid_item_mask;
      CheckableMaskView bookGridItemMask = ViewBindings.findChildViewById(rootView, id);
      if (bookGridItemMask == null) {
        break missingId;
      }

      return new BookAddLayoutBinding(rootView, add, bookCoverShadow, bookGridItemMask);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
