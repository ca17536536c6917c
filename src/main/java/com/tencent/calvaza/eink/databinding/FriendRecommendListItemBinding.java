/*
 * Binds one row of the friend_recommend_list_item layout: a RelativeLayout root with twelve
 * required children. They cover the friend's avatar, names, reading statistics, a shared book
 * cover, a follow button and a two-line reason area. inflate creates a row, adding it to a parent
 * only on request, and passes its root to bind. bind resolves all twelve ids in a fixed order and
 * throws naming the first one that is absent. Every field is final, so a row view reused by a list
 * must keep its binding alongside it or be bound again.
 */
package com.tencent.calvaza.eink.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tencent.calvaza.eink.R;
import com.tencent.calvaza.ui.avatar.CircularImageView;
import com.tencent.calvaza.ui.base.WRButton;
import com.tencent.calvaza.ui.bookcover.BookCoverView;
import com.tencent.calvaza.ui.emojicon.EmojiconTextView;

public final class FriendRecommendListItemBinding implements ViewBinding {
  /**
   * Kept private; callers reach the row root through getRoot, which is typed as RelativeLayout.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final CircularImageView friendRecommendItemAvatar;

  @NonNull
  public final BookCoverView friendRecommendItemCommonBookCover;

  @NonNull
  public final TextView friendRecommendItemFinishReadingCount;

  @NonNull
  public final WRButton friendRecommendItemFollowButton;

  @NonNull
  public final LinearLayout friendRecommendItemMiddleInfo;

  @NonNull
  public final TextView friendRecommendItemReadingTime;

  @NonNull
  public final RelativeLayout friendRecommendItemReasonContainer;

  @NonNull
  public final TextView friendRecommendItemReasonLine1;

  @NonNull
  public final TextView friendRecommendItemReasonLine2;

  @NonNull
  public final TextView friendRecommendItemReviewCount;

  @NonNull
  public final EmojiconTextView friendRecommendItemUserInfo;

  @NonNull
  public final EmojiconTextView friendRecommendItemUsername;

  /**
   * Parameters follow the same order as bind's lookups. Several share a type, such as the four
   * TextView labels, so swapping two of them would still compile but would wire the wrong views.
   */
  private FriendRecommendListItemBinding(@NonNull RelativeLayout rootView,
      @NonNull CircularImageView friendRecommendItemAvatar,
      @NonNull BookCoverView friendRecommendItemCommonBookCover,
      @NonNull TextView friendRecommendItemFinishReadingCount,
      @NonNull WRButton friendRecommendItemFollowButton,
      @NonNull LinearLayout friendRecommendItemMiddleInfo,
      @NonNull TextView friendRecommendItemReadingTime,
      @NonNull RelativeLayout friendRecommendItemReasonContainer,
      @NonNull TextView friendRecommendItemReasonLine1,
      @NonNull TextView friendRecommendItemReasonLine2,
      @NonNull TextView friendRecommendItemReviewCount,
      @NonNull EmojiconTextView friendRecommendItemUserInfo,
      @NonNull EmojiconTextView friendRecommendItemUsername) {
    this.rootView = rootView;
    this.friendRecommendItemAvatar = friendRecommendItemAvatar;
    this.friendRecommendItemCommonBookCover = friendRecommendItemCommonBookCover;
    this.friendRecommendItemFinishReadingCount = friendRecommendItemFinishReadingCount;
    this.friendRecommendItemFollowButton = friendRecommendItemFollowButton;
    this.friendRecommendItemMiddleInfo = friendRecommendItemMiddleInfo;
    this.friendRecommendItemReadingTime = friendRecommendItemReadingTime;
    this.friendRecommendItemReasonContainer = friendRecommendItemReasonContainer;
    this.friendRecommendItemReasonLine1 = friendRecommendItemReasonLine1;
    this.friendRecommendItemReasonLine2 = friendRecommendItemReasonLine2;
    this.friendRecommendItemReviewCount = friendRecommendItemReviewCount;
    this.friendRecommendItemUserInfo = friendRecommendItemUserInfo;
    this.friendRecommendItemUsername = friendRecommendItemUsername;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FriendRecommendListItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Convenience form that produces a row with no container and no parent layout params; the
    // caller attaches it later.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FriendRecommendListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false makes the inflater return the row's own root, which bind expects. Passing parent still
    // gives the row the layout params of that container type, and attachToParent true requires
    // parent to be non-null for addView.
    View root = inflater.inflate(R.layout.friend_recommend_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FriendRecommendListItemBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the first missing view can be reported.
    int id;
    // Lookups run in alphabetical order of id name. With several ids missing, for example both the
    // avatar and the username, the message names the avatar's id because it is checked first.
    missingId: {
      id = R.id.friend_recommend_item_avatar;
      CircularImageView friendRecommendItemAvatar = ViewBindings.findChildViewById(rootView, id);
      if (friendRecommendItemAvatar == null) {
        break missingId;
      }

      id = R.id.friend_recommend_item_common_book_cover;
      BookCoverView friendRecommendItemCommonBookCover = ViewBindings.findChildViewById(rootView, id);
      if (friendRecommendItemCommonBookCover == null) {
        break missingId;
      }

      id = R.id.friend_recommend_item_finish_reading_count;
      TextView friendRecommendItemFinishReadingCount = ViewBindings.findChildViewById(rootView, id);
      if (friendRecommendItemFinishReadingCount == null) {
        break missingId;
      }

      id = R.id.friend_recommend_item_follow_button;
      WRButton friendRecommendItemFollowButton = ViewBindings.findChildViewById(rootView, id);
      if (friendRecommendItemFollowButton == null) {
        break missingId;
      }

      id = R.id.friend_recommend_item_middle_info;
      LinearLayout friendRecommendItemMiddleInfo = ViewBindings.findChildViewById(rootView, id);
      if (friendRecommendItemMiddleInfo == null) {
        break missingId;
      }

      id = R.id.friend_recommend_item_reading_time;
      TextView friendRecommendItemReadingTime = ViewBindings.findChildViewById(rootView, id);
      if (friendRecommendItemReadingTime == null) {
        break missingId;
      }

      // The reason container and its two lines are looked up independently, so each of the three
      // is required even though they form one area of the row.
      id = R.id.friend_recommend_item_reason_container;
      RelativeLayout friendRecommendItemReasonContainer = ViewBindings.findChildViewById(rootView, id);
      if (friendRecommendItemReasonContainer == null) {
        break missingId;
      }

      id = R.id.friend_recommend_item_reason_line_1;
      TextView friendRecommendItemReasonLine1 = ViewBindings.findChildViewById(rootView, id);
      if (friendRecommendItemReasonLine1 == null) {
        break missingId;
      }

      id = R.id.friend_recommend_item_reason_line_2;
      TextView friendRecommendItemReasonLine2 = ViewBindings.findChildViewById(rootView, id);
      if (friendRecommendItemReasonLine2 == null) {
        break missingId;
      }

      id = R.id.friend_recommend_item_review_count;
      TextView friendRecommendItemReviewCount = ViewBindings.findChildViewById(rootView, id);
      if (friendRecommendItemReviewCount == null) {
        break missingId;
      }

      id = R.id.friend_recommend_item_user_info;
      EmojiconTextView friendRecommendItemUserInfo = ViewBindings.findChildViewById(rootView, id);
      if (friendRecommendItemUserInfo == null) {
        break missingId;
      }

      // Last lookup; reaching the next statement means all twelve references are non-null.
      id = R.id.friend_recommend_item_username;
      EmojiconTextView friendRecommendItemUsername = ViewBindings.findChildViewById(rootView, id);
      if (friendRecommendItemUsername == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the row root is not a RelativeLayout, even though
      // every child was found.
      return new FriendRecommendListItemBinding((RelativeLayout) rootView, friendRecommendItemAvatar,
          friendRecommendItemCommonBookCover, friendRecommendItemFinishReadingCount,
          friendRecommendItemFollowButton, friendRecommendItemMiddleInfo,
          friendRecommendItemReadingTime, friendRecommendItemReasonContainer,
          friendRecommendItemReasonLine1, friendRecommendItemReasonLine2,
          friendRecommendItemReviewCount, friendRecommendItemUserInfo, friendRecommendItemUsername);
    }
    // id holds the value from the lookup that failed. For example, a row lacking the follow button
    // produces a message ending in id/friend_recommend_item_follow_button.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
