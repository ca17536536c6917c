/*
 * Binds the book item layout by inflating it straight into a parent the caller supplies, then
 * finding its seven child views inside that parent. The parent itself becomes the binding's root,
 * so getRoot returns the container passed to inflate rather than a newly created view. bind
 * resolves each child by id in a fixed order and throws a NullPointerException naming the first
 * one it cannot find. As a result, a constructed binding never has a null field.
 */
package com.tencent.calvaza.eink.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.qmuiteam.qmui.alpha.QMUIAlphaLinearLayout;
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView;
import com.tencent.calvaza.eink.R;
import com.tencent.calvaza.ui.bookcover.BookCoverView;
import com.tencent.calvaza.ui.emojicon.AlphaEmojiconTextView;
import com.tencent.calvaza.ui.emojicon.EmojiconTextView;
import com.tencent.calvaza.ui.topbar.WRImageButton;

import java.util.Objects;

public final class BookInventoryBookItemLayoutBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final TextView bookAuthor;

  @NonNull
  public final QMUIAlphaLinearLayout bookContainer;

  @NonNull
  public final BookCoverView bookCover;

  @NonNull
  public final EmojiconTextView bookName;

  @NonNull
  public final WRImageButton delete;

  @NonNull
  public final AlphaEmojiconTextView reviewContent;

  @NonNull
  public final QMUIAlphaTextView writeReview;

  /**
   * Only bind calls this, and only after every argument has passed its null check.
   */
  private BookInventoryBookItemLayoutBinding(@NonNull View rootView,
      @NonNull TextView bookAuthor, @NonNull QMUIAlphaLinearLayout bookContainer,
      @NonNull BookCoverView bookCover, @NonNull EmojiconTextView bookName,
      @NonNull WRImageButton delete, @NonNull AlphaEmojiconTextView reviewContent,
      @NonNull QMUIAlphaTextView writeReview) {
    this.rootView = rootView;
    this.bookAuthor = bookAuthor;
    this.bookContainer = bookContainer;
    this.bookCover = bookCover;
    this.bookName = bookName;
    this.delete = delete;
    this.reviewContent = reviewContent;
    this.writeReview = writeReview;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  /**
   * parent is required because the two-argument inflate adds the layout's views to it and bind
   * then searches it. There is no separate detached root to return.
   */
  @NonNull
  public static BookInventoryBookItemLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // Fails fast with a NullPointerException whose message is "parent", before any inflation
    // happens.
    Objects.requireNonNull(parent, "parent");
    inflater.inflate(R.layout.book_inventory_book_item_layout, parent);
    // bind receives parent rather than a new view, so the lookups cover everything inside parent,
    // not only the views just inflated.
    return bind(parent);
  }

  @NonNull
  public static BookInventoryBookItemLayoutBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.book_author;
      TextView bookAuthor = ViewBindings.findChildViewById(rootView, id);
      if (bookAuthor == null) {
        break missingId;
      }

      id = R.id.book_container;
      QMUIAlphaLinearLayout bookContainer = ViewBindings.findChildViewById(rootView, id);
      if (bookContainer == null) {
        break missingId;
      }

      id = R.id.book_cover;
      BookCoverView bookCover = ViewBindings.findChildViewById(rootView, id);
      if (bookCover == null) {
        break missingId;
      }

      id = R.id.book_name;
      EmojiconTextView bookName = ViewBindings.findChildViewById(rootView, id);
      if (bookName == null) {
        break missingId;
      }

      // If delete were the only absent view, id holds R.id.delete when the break runs, and the
      // message names that entry.
      id = R.id.delete;
      WRImageButton delete = ViewBindings.findChildViewById(rootView, id);
      if (delete == null) {
        break missingId;
      }

      id = R.id.review_content;
      AlphaEmojiconTextView reviewContent = ViewBindings.findChildViewById(rootView, id);
      if (reviewContent == null) {
        break missingId;
      }

      id = R.id.write_review;
      QMUIAlphaTextView writeReview = ViewBindings.findChildViewById(rootView, id);
      if (writeReview == null) {
        break missingId;
      }

      // rootView is stored uncast, since the root here is whatever View was passed to bind.
      return new BookInventoryBookItemLayoutBinding(rootView, bookAuthor, bookContainer, bookCover,
          bookName, delete, reviewContent, writeReview);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
