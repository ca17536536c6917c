/*
 * Binds the book_notes_fragment layout, whose root is a FrameLayout, to typed fields for its empty
 * view, observable list view and top bar. Callers either inflate a fresh tree, optionally
 * attaching it to a parent, or pass an existing root to bind. Both inflate paths end in bind,
 * which checks every required child and throws if one is absent.
 */
package com.tencent.calvaza.eink.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tencent.calvaza.eink.R;
import com.tencent.calvaza.ui.base.ObservableListView;
import com.tencent.calvaza.ui.emptyView.EmptyView;
import com.tencent.calvaza.ui.topbar.TopBar;

public final class BookNotesFragmentBinding implements ViewBinding {
  @NonNull private final FrameLayout rootView;
  @NonNull public final EmptyView notesEmptyView;
  @NonNull public final ObservableListView notesListView;
  /**
   * This is the same object as the root. bind fills it by casting the root, not by an id lookup.
   */
  @NonNull public final FrameLayout notesPage;
  @NonNull public final TopBar topbar;

  private BookNotesFragmentBinding(@NonNull FrameLayout rootView,
      @NonNull EmptyView notesEmptyView, @NonNull ObservableListView notesListView,
      @NonNull FrameLayout notesPage, @NonNull TopBar topbar) {
    this.rootView = rootView;
    this.notesEmptyView = notesEmptyView;
    this.notesListView = notesListView;
    this.notesPage = notesPage;
    this.topbar = topbar;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BookNotesFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the new root gets no layout params from a parent and is left unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BookNotesFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false still lets parent supply layout params for the root.
    // Attaching is done by hand below, so the binding is always built on the new root and not on
    // parent.
    View root = inflater.inflate(R.layout.book_notes_fragment, parent, false);
    // When attachToParent is true, parent must be non-null, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BookNotesFragmentBinding bind(@NonNull View rootView) {
    // Each lookup breaks out to the error below when a required view is missing.
    int id;
    missingId: {
      id = R.id.notes_emptyView;
      EmptyView notesEmptyView = ViewBindings.findChildViewById(rootView, id);
      if (notesEmptyView == null) {
        break missingId;
      }

      id = R.id.notes_list_view;
      ObservableListView notesListView = ViewBindings.findChildViewById(rootView, id);
      if (notesListView == null) {
        break missingId;
      }

      // If the root is not a FrameLayout, this cast throws a ClassCastException rather than the
      // missing-view error.
      FrameLayout notesPage = (FrameLayout) rootView;

      id = R.id.topbar;
      TopBar topbar = ViewBindings.findChildViewById(rootView, id);
      if (topbar == null) {
        break missingId;
      }

      return new BookNotesFragmentBinding((FrameLayout) rootView, notesEmptyView, notesListView, notesPage, topbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
