/*
 * Connects an item view's widget fields to the child views found by resource id under a given root
 * view, then clears them again. Construction fills every field and attaches a debounced click
 * listener on the follow button that calls the item view's handleFollowButton. unbind nulls each
 * field and detaches that listener. It is meant to be called once per binding, and a second call
 * throws.
 */
package com.tencent.calvaza.user.friend.view;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.tencent.calvaza.eink.R;
import com.tencent.calvaza.ui.BookCoverView;
import com.tencent.calvaza.ui.avatar.CircularImageView;
import com.tencent.calvaza.ui.WRButton;
import com.tencent.calvaza.ui.emojicon.EmojiconTextView;

public class FriendRecommendListItemView_ViewBinding implements Unbinder {
    private FriendRecommendListItemView target;
    /**
     * Holds the follow button view so unbind can remove its click listener after the target field
     * has been nulled.
     */
    private View view7f090221;

    @UiThread
    public FriendRecommendListItemView_ViewBinding(FriendRecommendListItemView friendRecommendListItemView) {
        // Uses the item view itself as the root under which all ids are looked up.
        this(friendRecommendListItemView, friendRecommendListItemView);
    }

    @UiThread
    public FriendRecommendListItemView_ViewBinding(final FriendRecommendListItemView friendRecommendListItemView, View view) {
        this.target = friendRecommendListItemView;
        friendRecommendListItemView.mAvatarImageView = Utils.findRequiredViewAsType(view, R.id.friend_recommend_item_avatar, "field 'mAvatarImageView'", CircularImageView.class);
        friendRecommendListItemView.mUsernameTextView = Utils.findRequiredViewAsType(view, R.id.friend_recommend_item_username, "field 'mUsernameTextView'", EmojiconTextView.class);
        friendRecommendListItemView.mUserInfoTextView = Utils.findRequiredViewAsType(view, R.id.friend_recommend_item_user_info, "field 'mUserInfoTextView'", EmojiconTextView.class);
        // The follow button is looked up once as a plain View, so one instance both fills the
        // typed field and receives the listener. The description string names the field and the
        // method for the error message.
        View findRequiredView = Utils.findRequiredView(view, R.id.friend_recommend_item_follow_button, "field 'mFollowButton' and method 'handleFollowButton'");
        friendRecommendListItemView.mFollowButton = Utils.castView(findRequiredView, R.id.friend_recommend_item_follow_button, "field 'mFollowButton'", WRButton.class);
        this.view7f090221 = findRequiredView;
        // Debounced, so a rapid double tap does not call handleFollowButton twice in a row.
        findRequiredView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view2) {
                friendRecommendListItemView.handleFollowButton();
            }
        });
        friendRecommendListItemView.mReadingTimeTextView = Utils.findRequiredViewAsType(view, R.id.friend_recommend_item_reading_time, "field 'mReadingTimeTextView'", TextView.class);
        friendRecommendListItemView.mFinishReadingCountTextView = Utils.findRequiredViewAsType(view, R.id.friend_recommend_item_finish_reading_count, "field 'mFinishReadingCountTextView'", TextView.class);
        friendRecommendListItemView.mReviewCountTextView = Utils.findRequiredViewAsType(view, R.id.friend_recommend_item_review_count, "field 'mReviewCountTextView'", TextView.class);
        // Bound as a plain View without a type cast, matching the field's type.
        friendRecommendListItemView.mRecommendReasonContainer = Utils.findRequiredView(view, R.id.friend_recommend_item_reason_container, "field 'mRecommendReasonContainer'");
        friendRecommendListItemView.mRecommendReasonLine1TextView = Utils.findRequiredViewAsType(view, R.id.friend_recommend_item_reason_line_1, "field 'mRecommendReasonLine1TextView'", TextView.class);
        friendRecommendListItemView.mRecommendReasonLine2TextView = Utils.findRequiredViewAsType(view, R.id.friend_recommend_item_reason_line_2, "field 'mRecommendReasonLine2TextView'", TextView.class);
        friendRecommendListItemView.mCoverView = Utils.findRequiredViewAsType(view, R.id.friend_recommend_item_common_book_cover, "field 'mCoverView'", BookCoverView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        FriendRecommendListItemView friendRecommendListItemView = this.target;
        // target is nulled on the first unbind, so this check turns any repeated unbind into an
        // exception.
        if (friendRecommendListItemView == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        friendRecommendListItemView.mAvatarImageView = null;
        friendRecommendListItemView.mUsernameTextView = null;
        friendRecommendListItemView.mUserInfoTextView = null;
        friendRecommendListItemView.mFollowButton = null;
        friendRecommendListItemView.mReadingTimeTextView = null;
        friendRecommendListItemView.mFinishReadingCountTextView = null;
        friendRecommendListItemView.mReviewCountTextView = null;
        friendRecommendListItemView.mRecommendReasonContainer = null;
        friendRecommendListItemView.mRecommendReasonLine1TextView = null;
        friendRecommendListItemView.mRecommendReasonLine2TextView = null;
        friendRecommendListItemView.mCoverView = null;
        // Detaching the listener drops the anonymous listener's reference to the item view.
        this.view7f090221.setOnClickListener(null);
        this.view7f090221 = null;
    }
}
