/*
 * Binds the four views of the search_fragment layout under a LinearLayout root: a top bar, a
 * FrameLayout container, a list view and an empty view. inflate and bind share one path: the
 * layout is inflated detached, optionally added to the parent, and then each view is found by id
 * in turn. A binding exists only if all four are found.
 */
package com.tencent.calvaza.eink.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tencent.calvaza.eink.R;
import com.tencent.calvaza.ui.base.WRListView;
import com.tencent.calvaza.ui.emptyView.EmptyView;
import com.tencent.calvaza.ui.topbar.TopBar;

public final class SearchFragmentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout container;

  @NonNull
  public final EmptyView searchFragmentEmptyView;

  @NonNull
  public final WRListView searchFragmentListView;

  @NonNull
  public final TopBar topbar;

  /**
   * Private, so the public fields are set only by bind after every lookup succeeds.
   */
  private SearchFragmentBinding(@NonNull LinearLayout rootView, @NonNull FrameLayout container,
      @NonNull EmptyView searchFragmentEmptyView, @NonNull WRListView searchFragmentListView,
      @NonNull TopBar topbar) {
    this.rootView = rootView;
    this.container = container;
    this.searchFragmentEmptyView = searchFragmentEmptyView;
    this.searchFragmentListView = searchFragmentListView;
    this.topbar = topbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SearchFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SearchFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false at this step, so the root returned is the LinearLayout from the
    // layout and not parent.
    View root = inflater.inflate(R.layout.search_fragment, parent, false);
    if (attachToParent) {
      // A null parent combined with attachToParent set to true fails on this call.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SearchFragmentBinding bind(@NonNull View rootView) {
    // On the first missing view, break out with its id for the error message.
    int id;
    // Lookups run in field order: container, empty view, list view, top bar. The first one that is
    // missing determines the reported id.
    missingId: {
      id = R.id.container;
      FrameLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = R.id.search_fragment_empty_view;
      EmptyView searchFragmentEmptyView = ViewBindings.findChildViewById(rootView, id);
      if (searchFragmentEmptyView == null) {
        break missingId;
      }

      id = R.id.search_fragment_list_view;
      WRListView searchFragmentListView = ViewBindings.findChildViewById(rootView, id);
      if (searchFragmentListView == null) {
        break missingId;
      }

      id = R.id.topbar;
      TopBar topbar = ViewBindings.findChildViewById(rootView, id);
      if (topbar == null) {
        break missingId;
      }

      // The root must be a LinearLayout, so binding a tree with a different root type throws
      // ClassCastException here.
      return new SearchFragmentBinding((LinearLayout) rootView, container, searchFragmentEmptyView,
          searchFragmentListView, topbar);
    }
    // getResourceName turns the int id into a readable entry name, for example package:id/topbar
    // when only the top bar is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
