/*
 * Binds the LinearLayout root of the review_aggregation_ref_item layout with its content text,
 * avatar image and name view. inflate builds the layout as a standalone root, optionally adds it
 * to a parent, and passes it to bind, which looks up the three children and wraps them. A missing
 * child raises a NullPointerException naming its resource; a root that is not a LinearLayout fails
 * in the cast.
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
import com.tencent.calvaza.ui.emojicon.EmojiconTextView;
import com.tencent.calvaza.ui.qqface.WRQQFaceView;

public final class ReviewAggregationRefItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EmojiconTextView reviewContent;

  @NonNull
  public final CircularImageView userAvatar;

  @NonNull
  public final WRQQFaceView userName;

  private ReviewAggregationRefItemBinding(@NonNull LinearLayout rootView,
      @NonNull EmojiconTextView reviewContent, @NonNull CircularImageView userAvatar,
      @NonNull WRQQFaceView userName) {
    this.rootView = rootView;
    this.reviewContent = reviewContent;
    this.userAvatar = userAvatar;
    this.userName = userName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, the root's layout_* attributes are not turned into layout params by the
   * inflater.
   */
  @NonNull
  public static ReviewAggregationRefItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflating with attachToRoot false keeps the result as the item's own root, so bind receives it
   * rather than the parent. When attachToParent is true, parent must be non-null.
   */
  @NonNull
  public static ReviewAggregationRefItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.review_aggregation_ref_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ReviewAggregationRefItemBinding bind(@NonNull View rootView) {
    // Stops at the first missing view; id then holds that view's ID.
    int id;
    // Example: with the avatar present but review_content absent, the first lookup fails and the
    // message names review_content; neither later view is checked.
    missingId: {
      id = R.id.review_content;
      EmojiconTextView reviewContent = ViewBindings.findChildViewById(rootView, id);
      if (reviewContent == null) {
        break missingId;
      }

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

      return new ReviewAggregationRefItemBinding((LinearLayout) rootView, reviewContent, userAvatar,
          userName);
    }
    String missingId = "Missing required view with ID: ";
    throw new NullPointerException(missingId.concat(rootView.getResources().getResourceName(id)));
  }
}
