/*
 * Binds the book_notes_select_item_view layout, whose root is a BookNotesSelectItemView, to typed
 * fields for its content text and quote view. The inflate overloads create the root with optional
 * parent layout params and attach it only on request, then pass it to bind. bind checks both
 * children and casts the root, so a root of another type or a missing child ends in an exception.
 */
package com.tencent.calvaza.eink.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tencent.calvaza.eink.R;
import com.tencent.calvaza.note.view.BookNotesItemQuoteView;
import com.tencent.calvaza.note.view.BookNotesSelectItemView;
import com.tencent.calvaza.ui.base.WRTextView;

public final class BookNotesSelectItemViewBinding implements ViewBinding {
  /**
   * Typed as the custom item view, so getRoot returns it without a cast at the call site.
   */
  @NonNull private final BookNotesSelectItemView rootView;
  @NonNull public final WRTextView bookNotesItemContent;
  @NonNull public final BookNotesItemQuoteView bookNotesItemQuote;

  private BookNotesSelectItemViewBinding(@NonNull BookNotesSelectItemView rootView,
      @NonNull WRTextView bookNotesItemContent, @NonNull BookNotesItemQuoteView bookNotesItemQuote) {
    this.rootView = rootView;
    this.bookNotesItemContent = bookNotesItemContent;
    this.bookNotesItemQuote = bookNotesItemQuote;
  }

  @Override
  @NonNull
  public BookNotesSelectItemView getRoot() {
    return rootView;
  }

  @NonNull
  public static BookNotesSelectItemViewBinding inflate(@NonNull LayoutInflater inflater) {
    // The root gets no parent layout params and is not attached to anything.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BookNotesSelectItemViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so inflate returns the new root rather than parent. That keeps the
    // cast in bind valid even when a parent is given.
    View root = inflater.inflate(R.layout.book_notes_select_item_view, parent, false);
    // parent must be non-null whenever attachToParent is true, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BookNotesSelectItemViewBinding bind(@NonNull View rootView) {
    // Each lookup breaks out to the error below when a required view is missing.
    int id;
    missingId: {
      id = R.id.book_notes_item_content;
      WRTextView bookNotesItemContent = ViewBindings.findChildViewById(rootView, id);
      if (bookNotesItemContent == null) {
        break missingId;
      }

      id = R.id.book_notes_item_quote;
      BookNotesItemQuoteView bookNotesItemQuote = ViewBindings.findChildViewById(rootView, id);
      if (bookNotesItemQuote == null) {
        break missingId;
      }

      // The cast throws a ClassCastException if the root is not a BookNotesSelectItemView, even
      // though both children were found.
      return new BookNotesSelectItemViewBinding((BookNotesSelectItemView) rootView, bookNotesItemContent, bookNotesItemQuote);
    }
    // The id still holds the lookup that failed, so the message names that view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
