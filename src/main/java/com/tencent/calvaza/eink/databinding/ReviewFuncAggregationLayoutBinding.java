/*
 * Binds the review_func_aggregation_layout resource, whose root is a FrameLayout, to a close
 * button, a view pager and a tab segment. inflate creates the root without attaching it and adds
 * it to the parent only on request, then passes the new root to bind. bind finds the three
 * children below that root and casts it to FrameLayout. A missing child causes a
 * NullPointerException that names its id.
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

import com.qmuiteam.qmui.widget.tab.QMUITabSegment;
import com.tencent.calvaza.eink.R;
import com.tencent.calvaza.ui.base.WRViewPager;
import com.tencent.calvaza.ui.topbar.WRImageButton;

public final class ReviewFuncAggregationLayoutBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final WRImageButton close;

  @NonNull
  public final WRViewPager funcPager;

  @NonNull
  public final QMUITabSegment tabSegment;

  private ReviewFuncAggregationLayoutBinding(@NonNull FrameLayout rootView,
      @NonNull WRImageButton close, @NonNull WRViewPager funcPager,
      @NonNull QMUITabSegment tabSegment) {
    this.rootView = rootView;
    this.close = close;
    this.funcPager = funcPager;
    this.tabSegment = tabSegment;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent; the caller must attach getRoot() itself.
   */
  @NonNull
  public static ReviewFuncAggregationLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Passing false to the inflater means parent only supplies layout params; attachment happens
   * through addView when attachToParent is true. That path needs a non-null parent.
   */
  @NonNull
  public static ReviewFuncAggregationLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.review_func_aggregation_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The children are searched in the order close, func_pager, tab_segment. For example, a root
   * holding close and tab_segment but no func_pager leaves id at R.id.func_pager, and that name is
   * thrown.
   */
  @NonNull
  public static ReviewFuncAggregationLayoutBinding bind(@NonNull View rootView) {
    // On a missing view, break out with its id for the error message.
    int id;
    missingId: {
      id = R.id.close;
      WRImageButton close = ViewBindings.findChildViewById(rootView, id);
      if (close == null) {
        break missingId;
      }

      id = R.id.func_pager;
      WRViewPager funcPager = ViewBindings.findChildViewById(rootView, id);
      if (funcPager == null) {
        break missingId;
      }

      id = R.id.tab_segment;
      QMUITabSegment tabSegment = ViewBindings.findChildViewById(rootView, id);
      if (tabSegment == null) {
        break missingId;
      }

      // The FrameLayout cast happens only after all three lookups succeed, so a root of another
      // type throws ClassCastException here instead of the missing-view error.
      return new ReviewFuncAggregationLayoutBinding((FrameLayout) rootView, close, funcPager,
          tabSegment);
    }
    // Names the first missing child's resource in the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
