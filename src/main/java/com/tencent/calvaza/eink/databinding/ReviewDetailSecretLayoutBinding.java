/*
 * Wraps the review_detail_secret_layout resource, whose root is itself a WRVectorDrawableTextView.
 * There are no child lookups: bind casts the given view and uses that same object both as the root
 * and as reviewDetailSecretView.
 */
package com.tencent.calvaza.eink.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.tencent.calvaza.eink.R;
import com.tencent.calvaza.ui.base.WRVectorDrawableTextView;

public final class ReviewDetailSecretLayoutBinding implements ViewBinding {
  @NonNull
  private final WRVectorDrawableTextView rootView;

  @NonNull
  public final WRVectorDrawableTextView reviewDetailSecretView;

  private ReviewDetailSecretLayoutBinding(@NonNull WRVectorDrawableTextView rootView,
      @NonNull WRVectorDrawableTextView reviewDetailSecretView) {
    this.rootView = rootView;
    this.reviewDetailSecretView = reviewDetailSecretView;
  }

  @Override
  @NonNull
  public WRVectorDrawableTextView getRoot() {
    return rootView;
  }

  /**
   * Inflates without a parent, so the result is attached nowhere.
   */
  @NonNull
  public static ReviewDetailSecretLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Passing false to the inflater lets parent supply layout params without attaching the view; the
   * view is added only when attachToParent is true. In that case parent must be non-null, or
   * addView fails.
   */
  @NonNull
  public static ReviewDetailSecretLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.review_detail_secret_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Throws ClassCastException if rootView is not a WRVectorDrawableTextView.
   */
  @NonNull
  public static ReviewDetailSecretLayoutBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Both fields refer to this one view; no separate child exists in this layout.
    WRVectorDrawableTextView reviewDetailSecretView = (WRVectorDrawableTextView) rootView;

    return new ReviewDetailSecretLayoutBinding((WRVectorDrawableTextView) rootView,
        reviewDetailSecretView);
  }
}
