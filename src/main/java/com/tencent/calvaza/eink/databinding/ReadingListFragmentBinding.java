/*
 * Binds the LinearLayout root of the reading_list_fragment layout together with its empty view,
 * view pager, tab segment, tab container and top bar. Unlike the parent-based bindings, inflate
 * creates the layout as its own root and attaches it only on request, and bind then wraps that
 * root. bind requires all five child views and a LinearLayout root, and throws otherwise.
 */
package com.tencent.calvaza.eink.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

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

public final class ReadingListFragmentBinding implements ViewBinding {
  /**
   * Typed as LinearLayout so that getRoot returns the layout's actual root type; bind enforces
   * this with a cast.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EmptyView readingEmptyView;

  @NonNull
  public final WRViewPager readingViewPager;

  @NonNull
  public final QMUITabSegment tabSegment;

  @NonNull
  public final WRTabSegmentContainer tabWraper;

  @NonNull
  public final TopBar topbar;

  private ReadingListFragmentBinding(@NonNull LinearLayout rootView,
      @NonNull EmptyView readingEmptyView, @NonNull WRViewPager readingViewPager,
      @NonNull QMUITabSegment tabSegment, @NonNull WRTabSegmentContainer tabWraper,
      @NonNull TopBar topbar) {
    this.rootView = rootView;
    this.readingEmptyView = readingEmptyView;
    this.readingViewPager = readingViewPager;
    this.tabSegment = tabSegment;
    this.tabWraper = tabWraper;
    this.topbar = topbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Passes a null parent, so the inflater does not resolve the root's layout_* attributes against
   * any parent.
   */
  @NonNull
  public static ReadingListFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Always inflates with attachToRoot false, so the returned view is the layout root itself (with
   * layout params from the parent when one is given), then adds it by hand. attachToParent true
   * therefore needs a non-null parent.
   */
  @NonNull
  public static ReadingListFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.reading_list_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ReadingListFragmentBinding bind(@NonNull View rootView) {
    // Stops at the first missing view; id then holds that view's ID.
    int id;
    missingId: {
      id = R.id.reading_emptyView;
      EmptyView readingEmptyView = ViewBindings.findChildViewById(rootView, id);
      if (readingEmptyView == null) {
        break missingId;
      }

      id = R.id.reading_viewPager;
      WRViewPager readingViewPager = ViewBindings.findChildViewById(rootView, id);
      if (readingViewPager == null) {
        break missingId;
      }

      id = R.id.tab_segment;
      QMUITabSegment tabSegment = ViewBindings.findChildViewById(rootView, id);
      if (tabSegment == null) {
        break missingId;
      }

      id = R.id.tab_wraper;
      WRTabSegmentContainer tabWraper = ViewBindings.findChildViewById(rootView, id);
      if (tabWraper == null) {
        break missingId;
      }

      id = R.id.topbar;
      TopBar topbar = ViewBindings.findChildViewById(rootView, id);
      if (topbar == null) {
        break missingId;
      }

      // The cast happens only after all five lookups succeed. A non-LinearLayout root with every
      // child present fails with ClassCastException, while a missing child is reported first.
      return new ReadingListFragmentBinding((LinearLayout) rootView, readingEmptyView,
          readingViewPager, tabSegment, tabWraper, topbar);
    }
    String missingId = "Missing required view with ID: ";
    throw new NullPointerException(missingId.concat(rootView.getResources().getResourceName(id)));
  }
}
