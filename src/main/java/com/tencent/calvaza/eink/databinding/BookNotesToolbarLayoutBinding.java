/*
 * Binds the book_notes_toolbar_layout, whose root is a QMUILinearLayout, to typed fields for its
 * copy and delete text views. The inflate overloads build the root, optionally attach it to a
 * parent, and pass it to bind. bind finds both buttons by id and exposes the root twice: once as
 * getRoot and once as notesToolbar.
 */
package com.tencent.calvaza.eink.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.qmuiteam.qmui.layout.QMUILinearLayout;
import com.tencent.calvaza.eink.R;
import com.tencent.calvaza.ui.base.WRTextView;

public final class BookNotesToolbarLayoutBinding implements ViewBinding {
  @NonNull private final QMUILinearLayout rootView;
  @NonNull public final WRTextView bookNotesToolbarCopy;
  @NonNull public final WRTextView bookNotesToolbarDelete;
  /**
   * This points to the same object as the root, filled in by a cast in bind rather than by a
   * lookup.
   */
  @NonNull public final QMUILinearLayout notesToolbar;

  private BookNotesToolbarLayoutBinding(@NonNull QMUILinearLayout rootView,
      @NonNull WRTextView bookNotesToolbarCopy, @NonNull WRTextView bookNotesToolbarDelete,
      @NonNull QMUILinearLayout notesToolbar) {
    this.rootView = rootView;
    this.bookNotesToolbarCopy = bookNotesToolbarCopy;
    this.bookNotesToolbarDelete = bookNotesToolbarDelete;
    this.notesToolbar = notesToolbar;
  }

  @Override
  @NonNull
  public QMUILinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BookNotesToolbarLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root receives no layout params from one and stays unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BookNotesToolbarLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false always returns the layout's own root, which bind then
    // casts. When attachToParent is true, parent must be non-null for the addView that follows.
    View root = inflater.inflate(R.layout.book_notes_toolbar_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BookNotesToolbarLayoutBinding bind(@NonNull View rootView) {
    // Each lookup breaks out to the error below when a required view is missing.
    int id;
    missingId: {
      id = R.id.book_notes_toolbar_copy;
      WRTextView bookNotesToolbarCopy = ViewBindings.findChildViewById(rootView, id);
      if (bookNotesToolbarCopy == null) {
        break missingId;
      }

      id = R.id.book_notes_toolbar_delete;
      WRTextView bookNotesToolbarDelete = ViewBindings.findChildViewById(rootView, id);
      if (bookNotesToolbarDelete == null) {
        break missingId;
      }

      // A root that is not a QMUILinearLayout throws a ClassCastException here instead of the
      // missing-view error.
      QMUILinearLayout notesToolbar = (QMUILinearLayout) rootView;

      return new BookNotesToolbarLayoutBinding((QMUILinearLayout) rootView, bookNotesToolbarCopy, bookNotesToolbarDelete, notesToolbar);
    }
    // This is reached only through a break, so id holds whichever of the two buttons was not
    // found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
