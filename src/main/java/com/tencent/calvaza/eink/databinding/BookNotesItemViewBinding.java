/*
 * Binds the book notes item layout to typed fields for its checkbox, content text, icon, note
 * container and note image, quote view, rating title and outer note container. inflate puts the
 * layout's views directly into a required parent and binds that parent, so the parent becomes the
 * root. bind looks up all eight children in a fixed order. If any one is missing, it throws an
 * exception that names the first missing id, and no binding is returned.
 */
package com.tencent.calvaza.eink.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.imageview.ShapeableImageView;
import com.qmuiteam.qmui.layout.QMUIFrameLayout;
import com.tencent.calvaza.eink.R;
import com.tencent.calvaza.note.view.BookNotesItemQuoteView;
import com.tencent.calvaza.ui.base.WRTextView;

import java.util.Objects;

public final class BookNotesItemViewBinding implements ViewBinding {
  /**
   * This holds the view given to bind. After inflate it is the caller's parent, so it can contain
   * other children besides this layout.
   */
  @NonNull private final View rootView;
  @NonNull public final AppCompatCheckBox bookNotesItemCheckbox;
  @NonNull public final WRTextView bookNotesItemContent;
  @NonNull public final AppCompatImageView bookNotesItemIcon;
  @NonNull public final QMUIFrameLayout bookNotesItemNoteContainer;
  @NonNull public final ShapeableImageView bookNotesItemNoteView;
  @NonNull public final BookNotesItemQuoteView bookNotesItemQuote;
  @NonNull public final TextView bookNotesItemRatingTitle;
  @NonNull public final LinearLayout bookNotesNoteContainer;

  private BookNotesItemViewBinding(@NonNull View rootView,
      @NonNull AppCompatCheckBox bookNotesItemCheckbox, @NonNull WRTextView bookNotesItemContent,
      @NonNull AppCompatImageView bookNotesItemIcon,
      @NonNull QMUIFrameLayout bookNotesItemNoteContainer,
      @NonNull ShapeableImageView bookNotesItemNoteView,
      @NonNull BookNotesItemQuoteView bookNotesItemQuote,
      @NonNull TextView bookNotesItemRatingTitle,
      @NonNull LinearLayout bookNotesNoteContainer) {
    this.rootView = rootView;
    this.bookNotesItemCheckbox = bookNotesItemCheckbox;
    this.bookNotesItemContent = bookNotesItemContent;
    this.bookNotesItemIcon = bookNotesItemIcon;
    this.bookNotesItemNoteContainer = bookNotesItemNoteContainer;
    this.bookNotesItemNoteView = bookNotesItemNoteView;
    this.bookNotesItemQuote = bookNotesItemQuote;
    this.bookNotesItemRatingTitle = bookNotesItemRatingTitle;
    this.bookNotesNoteContainer = bookNotesNoteContainer;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static BookNotesItemViewBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // A null parent stops here with a NullPointerException whose message is "parent". Nothing is
    // inflated in that case.
    Objects.requireNonNull(parent, "parent");
    // Passing a parent to the two-argument inflate attaches the new views to it, which is why bind
    // can then search parent for them.
    inflater.inflate(R.layout.book_notes_item_view, parent);
    // Binding parent instead of an inflated root means getRoot returns the same container the
    // caller passed in.
    return bind(parent);
  }

  @NonNull
  public static BookNotesItemViewBinding bind(@NonNull View rootView) {
    // Each lookup breaks out to the error below when a required view is missing.
    int id;
    // Lookups run in field order, and id is updated before each one. Only the first missing view
    // is reported: if both the icon and the quote are absent, the message names
    // book_notes_item_icon.
    missingId: {
      id = R.id.book_notes_item_checkbox;
      AppCompatCheckBox bookNotesItemCheckbox = ViewBindings.findChildViewById(rootView, id);
      if (bookNotesItemCheckbox == null) {
        break missingId;
      }

      id = R.id.book_notes_item_content;
      WRTextView bookNotesItemContent = ViewBindings.findChildViewById(rootView, id);
      if (bookNotesItemContent == null) {
        break missingId;
      }

      id = R.id.book_notes_item_icon;
      AppCompatImageView bookNotesItemIcon = ViewBindings.findChildViewById(rootView, id);
      if (bookNotesItemIcon == null) {
        break missingId;
      }

      id = R.id.book_notes_item_note_container;
      QMUIFrameLayout bookNotesItemNoteContainer = ViewBindings.findChildViewById(rootView, id);
      if (bookNotesItemNoteContainer == null) {
        break missingId;
      }

      id = R.id.book_notes_item_note_view;
      ShapeableImageView bookNotesItemNoteView = ViewBindings.findChildViewById(rootView, id);
      if (bookNotesItemNoteView == null) {
        break missingId;
      }

      id = R.id.book_notes_item_quote;
      BookNotesItemQuoteView bookNotesItemQuote = ViewBindings.findChildViewById(rootView, id);
      if (bookNotesItemQuote == null) {
        break missingId;
      }

      id = R.id.book_notes_item_rating_title;
      TextView bookNotesItemRatingTitle = ViewBindings.findChildViewById(rootView, id);
      if (bookNotesItemRatingTitle == null) {
        break missingId;
      }

      id = R.id.book_notes_note_container;
      LinearLayout bookNotesNoteContainer = ViewBindings.findChildViewById(rootView, id);
      if (bookNotesNoteContainer == null) {
        break missingId;
      }

      // Every lookup has succeeded by this point, so each @NonNull field receives a real view.
      return new BookNotesItemViewBinding(rootView, bookNotesItemCheckbox, bookNotesItemContent, bookNotesItemIcon, bookNotesItemNoteContainer, bookNotesItemNoteView, bookNotesItemQuote, bookNotesItemRatingTitle, bookNotesNoteContainer);
    }
    // getResourceName converts the failing id into its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
