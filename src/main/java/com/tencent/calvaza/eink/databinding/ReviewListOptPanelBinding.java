/*
 * Holds typed references to the three views of the review_list_opt_panel layout, whose root is a
 * LinearLayout. Callers either inflate the layout through an inflate overload or pass an existing
 * root to bind. Both paths end in bind, which looks up each child by id and builds an instance
 * only when all three are found. The fields are final, so one binding always describes exactly one
 * tree.
 */
package com.tencent.calvaza.eink.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tencent.calvaza.eink.R;

public final class ReviewListOptPanelBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout reviewComment;

  @NonNull
  public final LinearLayout reviewLikeOrCancel;

  @NonNull
  public final TextView reviewLikeOrCancelText;

  /**
   * Private, so instances come only from bind, which has already checked every view for null.
   */
  private ReviewListOptPanelBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout reviewComment, @NonNull LinearLayout reviewLikeOrCancel,
      @NonNull TextView reviewLikeOrCancelText) {
    this.rootView = rootView;
    this.reviewComment = reviewComment;
    this.reviewLikeOrCancel = reviewLikeOrCancel;
    this.reviewLikeOrCancelText = reviewLikeOrCancelText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ReviewListOptPanelBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ReviewListOptPanelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false still lets the inflater use parent to build layout params
    // for the root. The view is added by hand below only when asked, so bind always receives the
    // inflated root rather than the parent.
    View root = inflater.inflate(R.layout.review_list_opt_panel, parent, false);
    if (attachToParent) {
      // Requires a non-null parent whenever attachToParent is true. The one-argument overload
      // passes false, so it never reaches this line.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ReviewListOptPanelBinding bind(@NonNull View rootView) {
    // On the first missing view, break out with its id for the error message.
    int id;
    missingId: {
      id = R.id.review_comment;
      LinearLayout reviewComment = ViewBindings.findChildViewById(rootView, id);
      if (reviewComment == null) {
        break missingId;
      }

      id = R.id.review_like_or_cancel;
      LinearLayout reviewLikeOrCancel = ViewBindings.findChildViewById(rootView, id);
      if (reviewLikeOrCancel == null) {
        break missingId;
      }

      id = R.id.review_like_or_cancel_text;
      TextView reviewLikeOrCancelText = ViewBindings.findChildViewById(rootView, id);
      if (reviewLikeOrCancelText == null) {
        break missingId;
      }

      // The cast assumes the bound tree's root is a LinearLayout; any other root type fails here
      // with a ClassCastException.
      return new ReviewListOptPanelBinding((LinearLayout) rootView, reviewComment,
          reviewLikeOrCancel, reviewLikeOrCancelText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
