/*
 * Binds the book discussion screen, whose root is a LinearLayout holding a top bar, a tab strip,
 * its container and a view pager. Both inflate overloads inflate the layout without attaching it,
 * optionally add it to the parent, and then pass the new root to bind. bind finds the four
 * children by id in a fixed order, throwing for the first one absent, and casts the root to
 * LinearLayout only after all are found.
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
import com.tencent.calvaza.ui.topbar.TopBar;

public final class BookDiscussionFragmentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final WRViewPager bookDiscussionPager;

  @NonNull
  public final QMUITabSegment bookDiscussionTab;

  @NonNull
  public final WRTabSegmentContainer tabWraper;

  @NonNull
  public final TopBar topbar;

  private BookDiscussionFragmentBinding(@NonNull LinearLayout rootView,
      @NonNull WRViewPager bookDiscussionPager, @NonNull QMUITabSegment bookDiscussionTab,
      @NonNull WRTabSegmentContainer tabWraper, @NonNull TopBar topbar) {
    this.rootView = rootView;
    this.bookDiscussionPager = bookDiscussionPager;
    this.bookDiscussionTab = bookDiscussionTab;
    this.tabWraper = tabWraper;
    this.topbar = topbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BookDiscussionFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // Passing a null parent and false yields a detached root whose layout params are not derived
    // from any parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BookDiscussionFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false is passed even when attaching, so parent only supplies layout params here and the
    // explicit addView below does the attaching; parent must be non-null whenever attachToParent
    // is true.
    View root = inflater.inflate(R.layout.book_discussion_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BookDiscussionFragmentBinding bind(@NonNull View rootView) {
    // Stops at the first missing child view and reports its id.
    int id;
    missingId: {
      id = R.id.book_discussion_pager;
      WRViewPager bookDiscussionPager = ViewBindings.findChildViewById(rootView, id);
      if (bookDiscussionPager == null) {
        break missingId;
      }

      id = R.id.book_discussion_tab;
      QMUITabSegment bookDiscussionTab = ViewBindings.findChildViewById(rootView, id);
      if (bookDiscussionTab == null) {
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

      // The cast throws ClassCastException if rootView is not a LinearLayout, which can happen
      // when bind is called directly on some other view that has these four children.
      return new BookDiscussionFragmentBinding((LinearLayout) rootView, bookDiscussionPager,
          bookDiscussionTab, tabWraper, topbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
