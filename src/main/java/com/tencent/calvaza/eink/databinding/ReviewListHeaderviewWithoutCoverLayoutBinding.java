/*
 * Wraps the review_list_headerview_without_cover_layout resource, whose root is a LinearLayout.
 * The binding exposes no child views, only that root.
 */
package com.tencent.calvaza.eink.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.tencent.calvaza.eink.R;

public final class ReviewListHeaderviewWithoutCoverLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  private ReviewListHeaderviewWithoutCoverLayoutBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and leaves the root unattached.
   */
  @NonNull
  public static ReviewListHeaderviewWithoutCoverLayoutBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The inflater never attaches the view itself; addView does so only when attachToParent is true,
   * which requires a non-null parent.
   */
  @NonNull
  public static ReviewListHeaderviewWithoutCoverLayoutBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.review_list_headerview_without_cover_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * No children are looked up. A root that is not a LinearLayout throws ClassCastException at the
   * cast.
   */
  @NonNull
  public static ReviewListHeaderviewWithoutCoverLayoutBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new ReviewListHeaderviewWithoutCoverLayoutBinding((LinearLayout) rootView);
  }
}
