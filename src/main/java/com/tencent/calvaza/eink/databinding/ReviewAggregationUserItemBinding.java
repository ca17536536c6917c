/*
 * Wraps one inflated user row, a LinearLayout that holds a CircularImageView avatar and a
 * WRQQFaceView name, and exposes those two views as fields. Callers either call inflate, which
 * builds the layout and hands its root to bind, or call bind on a row that already exists. bind is
 * the only path to the private constructor, so every instance holds both views.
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

import com.tencent.calvaza.eink.R;
import com.tencent.calvaza.ui.avatar.CircularImageView;
import com.tencent.calvaza.ui.qqface.WRQQFaceView;

public final class ReviewAggregationUserItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CircularImageView userAvatar;

  @NonNull
  public final WRQQFaceView userName;

  private ReviewAggregationUserItemBinding(@NonNull LinearLayout rootView,
      @NonNull CircularImageView userAvatar, @NonNull WRQQFaceView userName) {
    this.rootView = rootView;
    this.userAvatar = userAvatar;
    this.userName = userName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ReviewAggregationUserItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and false, so the row comes back unattached, and the layout_*
    // attributes on its root are not turned into layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ReviewAggregationUserItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false even when attaching, so the parent only supplies layout
    // params and the addView below does the attaching. If attachToParent is true, parent must not
    // be null, or addView throws NullPointerException.
    View root = inflater.inflate(R.layout.review_aggregation_user_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ReviewAggregationUserItemBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that the first missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.user_avatar;
      CircularImageView userAvatar = ViewBindings.findChildViewById(rootView, id);
      if (userAvatar == null) {
        break missingId;
      }

      id = R.id.user_name;
      WRQQFaceView userName = ViewBindings.findChildViewById(rootView, id);
      if (userName == null) {
        break missingId;
      }

      // The cast requires the root to be a LinearLayout. Any other root throws ClassCastException
      // here, and only after both child lookups have succeeded.
      return new ReviewAggregationUserItemBinding((LinearLayout) rootView, userAvatar, userName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
