/*
 * Binds the booklist_fragment layout, whose root is a ConstraintLayout, to typed fields for its
 * empty view, book recycler view and bottom bar. The inflate overloads create the root, optionally
 * attach it to a parent, and pass it to bind. bind requires all three children and casts the root,
 * throwing an exception if a child is missing or the root has a different type.
 */
package com.tencent.calvaza.eink.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tencent.calvaza.eink.R;
import com.tencent.calvaza.ui.base.WRRecyclerView;
import com.tencent.calvaza.ui.bottombar.BottomBar;
import com.tencent.calvaza.ui.emptyView.EmptyView;

public final class BooklistFragmentBinding implements ViewBinding {
  @NonNull private final ConstraintLayout rootView;
  @NonNull public final EmptyView booklistEmptyView;
  @NonNull public final WRRecyclerView booksRecyclerView;
  @NonNull public final BottomBar bottomBar;

  private BooklistFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull EmptyView booklistEmptyView, @NonNull WRRecyclerView booksRecyclerView,
      @NonNull BottomBar bottomBar) {
    this.rootView = rootView;
    this.booklistEmptyView = booklistEmptyView;
    this.booksRecyclerView = booksRecyclerView;
    this.bottomBar = bottomBar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BooklistFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // The root is inflated without parent layout params and is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BooklistFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false, inflate returns the layout's root, not parent, so the binding is
    // always built on the fragment's own root.
    View root = inflater.inflate(R.layout.booklist_fragment, parent, false);
    // parent must be non-null when attachToParent is true, because addView is called on it without
    // a check.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BooklistFragmentBinding bind(@NonNull View rootView) {
    // Each lookup breaks out to the error below when a required view is missing.
    int id;
    // The three lookups run in order, and id is updated before each one. The first missing view
    // ends the block and skips the constructor.
    missingId: {
      id = R.id.booklist_empty_view;
      EmptyView booklistEmptyView = ViewBindings.findChildViewById(rootView, id);
      if (booklistEmptyView == null) {
        break missingId;
      }

      id = R.id.books_recyclerView;
      WRRecyclerView booksRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (booksRecyclerView == null) {
        break missingId;
      }

      id = R.id.bottom_bar;
      BottomBar bottomBar = ViewBindings.findChildViewById(rootView, id);
      if (bottomBar == null) {
        break missingId;
      }

      // The root is cast only after every child is found, so a wrong root type shows up as a
      // ClassCastException, not as a missing-view error.
      return new BooklistFragmentBinding((ConstraintLayout) rootView, booklistEmptyView, booksRecyclerView, bottomBar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
