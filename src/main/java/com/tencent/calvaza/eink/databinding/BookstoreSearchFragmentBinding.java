/*
 * Binds the bookstore search screen layout to typed references for its bottom bar, selected-book
 * count text, result list and its container, empty view, suggestion list and search bar. Callers
 * either inflate the layout through one of the inflate overloads or pass an existing view to bind.
 * Both paths end in bind, which finds every required child and builds the binding only when all
 * seven are present. The binding keeps no state beyond these final references, so it stays valid
 * as long as the inflated view tree does.
 */
package com.tencent.calvaza.eink.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.qmuiteam.qmui.layout.QMUILinearLayout;
import com.tencent.calvaza.eink.R;
import com.tencent.calvaza.home.view.KeyboardInsetConsumeConstraintLayout;
import com.tencent.calvaza.ui.base.WRListView;
import com.tencent.calvaza.ui.base.WRRecyclerView;
import com.tencent.calvaza.ui.bottombar.BottomBar;
import com.tencent.calvaza.ui.emptyView.EmptyView;
import com.tencent.calvaza.ui.search.WRSearchBar;

public final class BookstoreSearchFragmentBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot, which returns it with its concrete layout type
   * so callers need no cast.
   */
  @NonNull
  private final KeyboardInsetConsumeConstraintLayout rootView;

  @NonNull
  public final BottomBar bottomBar;

  @NonNull
  public final TextView chooseBookCount;

  @NonNull
  public final WRRecyclerView searchBookList;

  @NonNull
  public final QMUILinearLayout searchBookListContainer;

  @NonNull
  public final EmptyView searchEmptyView;

  @NonNull
  public final WRListView searchSuggestList;

  @NonNull
  public final WRSearchBar searchbar;

  /**
   * Private, so every instance comes from bind, which has already checked each view for null
   * before calling here.
   */
  private BookstoreSearchFragmentBinding(@NonNull KeyboardInsetConsumeConstraintLayout rootView,
      @NonNull BottomBar bottomBar, @NonNull TextView chooseBookCount,
      @NonNull WRRecyclerView searchBookList, @NonNull QMUILinearLayout searchBookListContainer,
      @NonNull EmptyView searchEmptyView, @NonNull WRListView searchSuggestList,
      @NonNull WRSearchBar searchbar) {
    this.rootView = rootView;
    this.bottomBar = bottomBar;
    this.chooseBookCount = chooseBookCount;
    this.searchBookList = searchBookList;
    this.searchBookListContainer = searchBookListContainer;
    this.searchEmptyView = searchEmptyView;
    this.searchSuggestList = searchSuggestList;
    this.searchbar = searchbar;
  }

  @Override
  @NonNull
  public KeyboardInsetConsumeConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BookstoreSearchFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attach, so the root gets no layout params from a container;
    // the caller must add it to a parent itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BookstoreSearchFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, only supplies layout params here; attaching is always false, and the
    // addView below does the attaching instead. When attachToParent is true the parent must be
    // non-null, because addView is called on it.
    View root = inflater.inflate(R.layout.bookstore_search_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BookstoreSearchFragmentBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by its id.
    int id;
    // Each failed lookup breaks out with id still set to the view being sought. For example, if
    // search_book_list is absent, the first two lookups succeed, id holds R.id.search_book_list,
    // and the message names that entry.
    missingId: {
      id = R.id.bottom_bar;
      BottomBar bottomBar = ViewBindings.findChildViewById(rootView, id);
      if (bottomBar == null) {
        break missingId;
      }

      id = R.id.choose_book_count;
      TextView chooseBookCount = ViewBindings.findChildViewById(rootView, id);
      if (chooseBookCount == null) {
        break missingId;
      }

      id = R.id.search_book_list;
      WRRecyclerView searchBookList = ViewBindings.findChildViewById(rootView, id);
      if (searchBookList == null) {
        break missingId;
      }

      id = R.id.search_book_list_container;
      QMUILinearLayout searchBookListContainer = ViewBindings.findChildViewById(rootView, id);
      if (searchBookListContainer == null) {
        break missingId;
      }

      id = R.id.search_empty_view;
      EmptyView searchEmptyView = ViewBindings.findChildViewById(rootView, id);
      if (searchEmptyView == null) {
        break missingId;
      }

      id = R.id.search_suggest_list;
      WRListView searchSuggestList = ViewBindings.findChildViewById(rootView, id);
      if (searchSuggestList == null) {
        break missingId;
      }

      id = R.id.searchbar;
      WRSearchBar searchbar = ViewBindings.findChildViewById(rootView, id);
      if (searchbar == null) {
        break missingId;
      }

      // The cast requires the bound view to be the keyboard-inset layout; any other root type
      // throws ClassCastException here, after all seven children were found.
      return new BookstoreSearchFragmentBinding((KeyboardInsetConsumeConstraintLayout) rootView,
          bottomBar, chooseBookCount, searchBookList, searchBookListContainer, searchEmptyView,
          searchSuggestList, searchbar);
    }
    // getResourceName gives the full "package:type/entry" form, so the message shows which id the
    // layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
