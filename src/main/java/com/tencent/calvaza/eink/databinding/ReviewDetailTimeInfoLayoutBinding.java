/*
 * Binds three required views of the review_detail_time_info_layout resource: a delete text, a
 * secret marker and a time text. inflate attaches the layout's views to a non-null parent and then
 * binds against that parent. bind searches for each view by id and either builds the binding or
 * throws a NullPointerException naming the first absent view.
 */
package com.tencent.calvaza.eink.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tencent.calvaza.eink.R;
import com.tencent.calvaza.ui.base.WRTextView;
import com.tencent.calvaza.ui.base.WRVectorDrawableTextView;

import java.util.Objects;

public final class ReviewDetailTimeInfoLayoutBinding implements ViewBinding {
  /**
   * After inflate this is the caller's parent, because the layout's views are attached to it
   * directly.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final WRTextView reviewDelete;

  @NonNull
  public final WRVectorDrawableTextView reviewDetailSecretView;

  @NonNull
  public final WRTextView reviewTime;

  private ReviewDetailTimeInfoLayoutBinding(@NonNull View rootView,
      @NonNull WRTextView reviewDelete, @NonNull WRVectorDrawableTextView reviewDetailSecretView,
      @NonNull WRTextView reviewTime) {
    this.rootView = rootView;
    this.reviewDelete = reviewDelete;
    this.reviewDetailSecretView = reviewDetailSecretView;
    this.reviewTime = reviewTime;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  /**
   * The attaching inflate returns no separate root, so bind searches the parent itself; a null
   * parent is rejected with the message "parent".
   */
  @NonNull
  public static ReviewDetailTimeInfoLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    Objects.requireNonNull(parent, "parent");
    inflater.inflate(R.layout.review_detail_time_info_layout, parent);
    return bind(parent);
  }

  /**
   * Looks up review_delete, review_detail_secret_view and review_time in that order, below
   * rootView only. If review_delete and review_time exist but the secret view is missing, id is
   * R.id.review_detail_secret_view at the break, and that resource is reported.
   */
  @NonNull
  public static ReviewDetailTimeInfoLayoutBinding bind(@NonNull View rootView) {
    // On a missing view, break out with its id for the error message.
    int id;
    missingId: {
      id = R.id.review_delete;
      WRTextView reviewDelete = ViewBindings.findChildViewById(rootView, id);
      if (reviewDelete == null) {
        break missingId;
      }

      id = R.id.review_detail_secret_view;
      WRVectorDrawableTextView reviewDetailSecretView = ViewBindings.findChildViewById(rootView, id);
      if (reviewDetailSecretView == null) {
        break missingId;
      }

      id = R.id.review_time;
      WRTextView reviewTime = ViewBindings.findChildViewById(rootView, id);
      if (reviewTime == null) {
        break missingId;
      }

      // Only reached when all three views were found.
      return new ReviewDetailTimeInfoLayoutBinding(rootView, reviewDelete, reviewDetailSecretView,
          reviewTime);
    }
    // Turns the failing id into its resource name for the exception.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
