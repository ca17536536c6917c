/*
 * Groups the views of the shelf_select_fragment layout into one object, so callers reach its empty
 * view, list, top bar and nested toolbar binding through typed fields instead of id lookups.
 * Callers either inflate the layout or pass an already inflated root to bind. Both paths end in
 * bind, which checks each required child and only then builds the object through the private
 * constructor. Once built, every field refers to a view inside the same root.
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
import com.tencent.calvaza.ui.base.WRRecyclerView;
import com.tencent.calvaza.ui.emptyView.EmptyView;
import com.tencent.calvaza.ui.topbar.TopBar;

public final class ShelfSelectFragmentBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final EmptyView shelfSelectEmptyView;

  @NonNull
  public final WRRecyclerView shelfSelectListView;

  @NonNull
  public final CommonToolbarLayoutBinding toolbar;

  @NonNull
  public final TopBar topbar;

  private ShelfSelectFragmentBinding(@NonNull FrameLayout rootView,
      @NonNull EmptyView shelfSelectEmptyView, @NonNull WRRecyclerView shelfSelectListView,
      @NonNull CommonToolbarLayoutBinding toolbar, @NonNull TopBar topbar) {
    this.rootView = rootView;
    this.shelfSelectEmptyView = shelfSelectEmptyView;
    this.shelfSelectListView = shelfSelectListView;
    this.toolbar = toolbar;
    this.topbar = topbar;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ShelfSelectFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ShelfSelectFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false keeps the returned view as the new layout root; inflating
    // with true would return the parent instead, and bind needs the root. Passing parent still
    // lets the root's layout attributes be applied against it.
    View root = inflater.inflate(R.layout.shelf_select_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ShelfSelectFragmentBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by its id.
    int id;
    missingId: {
      id = R.id.shelf_select_emptyView;
      EmptyView shelfSelectEmptyView = ViewBindings.findChildViewById(rootView, id);
      if (shelfSelectEmptyView == null) {
        break missingId;
      }

      id = R.id.shelf_select_list_view;
      WRRecyclerView shelfSelectListView = ViewBindings.findChildViewById(rootView, id);
      if (shelfSelectListView == null) {
        break missingId;
      }

      id = R.id.toolbar;
      // The toolbar child is fetched as a plain View and then handed to its own binding, so its
      // inner views are reached as fields of toolbar.
      View toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
      CommonToolbarLayoutBinding binding_toolbar = CommonToolbarLayoutBinding.bind(toolbar);

      id = R.id.topbar;
      TopBar topbar = ViewBindings.findChildViewById(rootView, id);
      if (topbar == null) {
        break missingId;
      }

      return new ShelfSelectFragmentBinding((FrameLayout) rootView, shelfSelectEmptyView,
          shelfSelectListView, binding_toolbar, topbar);
    }
    // Only reached through a break, and each break comes after an assignment to id, so id names
    // the absent child; for example, a missing list view gives a message ending in
    // "<package>:id/shelf_select_list_view".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
