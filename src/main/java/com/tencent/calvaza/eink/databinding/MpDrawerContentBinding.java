/*
 * Binds mp_drawer_content, a FrameLayout root holding a tab container, a tab segment and a view
 * pager, into typed fields. inflate produces the root and optionally attaches it. bind then
 * resolves the three children in the order container, segment, pager. It builds the binding only
 * when each one is found; otherwise it throws a NullPointerException with the missing ID's
 * resource name.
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

import com.qmuiteam.qmui.layout.QMUIFrameLayout;
import com.qmuiteam.qmui.widget.tab.QMUITabSegment;
import com.tencent.calvaza.eink.R;
import com.tencent.calvaza.ui.base.WRViewPager;

public final class MpDrawerContentBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final QMUIFrameLayout tabContainer;

  @NonNull
  public final QMUITabSegment tabSegment;

  @NonNull
  public final WRViewPager viewPager;

  private MpDrawerContentBinding(@NonNull FrameLayout rootView,
      @NonNull QMUIFrameLayout tabContainer, @NonNull QMUITabSegment tabSegment,
      @NonNull WRViewPager viewPager) {
    this.rootView = rootView;
    this.tabContainer = tabContainer;
    this.tabSegment = tabSegment;
    this.viewPager = viewPager;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MpDrawerContentBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the returned root is detached and must be added by the caller.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MpDrawerContentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false gives the root layout parameters suited to parent
    // without adding it.
    View root = inflater.inflate(R.layout.mp_drawer_content, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MpDrawerContentBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // For example, if tab_segment is missing, tab_container is found, id is set to
    // R.id.tab_segment, the break skips the view_pager lookup, and the exception names
    // tab_segment.
    missingId: {
      id = R.id.tab_container;
      QMUIFrameLayout tabContainer = ViewBindings.findChildViewById(rootView, id);
      if (tabContainer == null) {
        break missingId;
      }

      id = R.id.tab_segment;
      QMUITabSegment tabSegment = ViewBindings.findChildViewById(rootView, id);
      if (tabSegment == null) {
        break missingId;
      }

      id = R.id.view_pager;
      WRViewPager viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      // A ClassCastException results here when rootView is not a FrameLayout.
      return new MpDrawerContentBinding((FrameLayout) rootView, tabContainer, tabSegment,
          viewPager);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
