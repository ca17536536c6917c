/*
 * Groups the views of the shelf_tab_viewpager_fragment layout (an empty view, a tab container, a
 * tab segment, a top bar and a view pager) under a RelativeLayout root. The inflate overloads
 * create the layout and forward to bind; bind can also be called directly on a root inflated
 * elsewhere. Either way, the five children are checked in the order of the fields, and only a root
 * holding all five yields a binding.
 */
package com.tencent.calvaza.eink.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.qmuiteam.qmui.widget.tab.QMUITabSegment;
import com.tencent.calvaza.eink.R;
import com.tencent.calvaza.ui.WRTabSegmentContainer;
import com.tencent.calvaza.ui.base.WRViewPager;
import com.tencent.calvaza.ui.emptyView.EmptyView;
import com.tencent.calvaza.ui.topbar.TopBar;

public final class ShelfTabViewpagerFragmentBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final EmptyView emptyView;

  @NonNull
  public final WRTabSegmentContainer tabContainer;

  @NonNull
  public final QMUITabSegment tabSegment;

  @NonNull
  public final TopBar topbar;

  @NonNull
  public final WRViewPager viewpager;

  private ShelfTabViewpagerFragmentBinding(@NonNull RelativeLayout rootView,
      @NonNull EmptyView emptyView, @NonNull WRTabSegmentContainer tabContainer,
      @NonNull QMUITabSegment tabSegment, @NonNull TopBar topbar, @NonNull WRViewPager viewpager) {
    this.rootView = rootView;
    this.emptyView = emptyView;
    this.tabContainer = tabContainer;
    this.tabSegment = tabSegment;
    this.topbar = topbar;
    this.viewpager = viewpager;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ShelfTabViewpagerFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout params from a container, and the caller must add it
    // to one itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ShelfTabViewpagerFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The new view is added to parent by hand rather than through inflate, because inflate with
    // attachToRoot true returns the parent and bind could not then reach the root.
    View root = inflater.inflate(R.layout.shelf_tab_viewpager_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ShelfTabViewpagerFragmentBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by its id.
    int id;
    // The order of these checks decides which id is reported when several children are absent;
    // with both tab_segment and viewpager gone, only tab_segment is named.
    missingId: {
      id = R.id.empty_view;
      EmptyView emptyView = ViewBindings.findChildViewById(rootView, id);
      if (emptyView == null) {
        break missingId;
      }

      id = R.id.tab_container;
      WRTabSegmentContainer tabContainer = ViewBindings.findChildViewById(rootView, id);
      if (tabContainer == null) {
        break missingId;
      }

      id = R.id.tab_segment;
      QMUITabSegment tabSegment = ViewBindings.findChildViewById(rootView, id);
      if (tabSegment == null) {
        break missingId;
      }

      id = R.id.topbar;
      TopBar topbar = ViewBindings.findChildViewById(rootView, id);
      if (topbar == null) {
        break missingId;
      }

      id = R.id.viewpager;
      WRViewPager viewpager = ViewBindings.findChildViewById(rootView, id);
      if (viewpager == null) {
        break missingId;
      }

      // The cast runs only after every child lookup passed, and it throws ClassCastException if
      // the root is not a RelativeLayout.
      return new ShelfTabViewpagerFragmentBinding((RelativeLayout) rootView, emptyView, tabContainer,
          tabSegment, topbar, viewpager);
    }
    // For example, a root lacking only the pager leads to the message "Missing required view with
    // ID: <package>:id/viewpager".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
