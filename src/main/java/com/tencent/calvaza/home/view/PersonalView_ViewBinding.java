/*
 * Binds PersonalView's fields to the views in its layout and clears them again later. The
 * constructor looks up each id under a root view and assigns the result to the matching field on
 * the target. unbind nulls every field, and it can run only once per binding.
 */
package com.tencent.calvaza.home.view;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.qmuiteam.qmui.widget.QMUIObservableScrollView;
import com.qmuiteam.qmui.widget.grouplist.QMUIGroupListView;
import com.qmuiteam.qmui.widget.textview.QMUILinkTextView;
import com.tencent.calvaza.eink.R;
import com.tencent.calvaza.ui.avatar.CircularImageView;
import com.tencent.calvaza.ui.topbar.TopBar;
import com.tencent.calvaza.ui.layout.WRConstraintLayout;

public final class PersonalView_ViewBinding implements Unbinder {
  private PersonalView target;

  /**
   * Uses the PersonalView itself as the root to search, for when its layout is inflated into it.
   */
  @UiThread
  public PersonalView_ViewBinding(PersonalView target) {
    this(target, target);
  }

  @UiThread
  public PersonalView_ViewBinding(PersonalView target, View source) {
    this.target = target;

    target.mTopBar = Utils.findRequiredViewAsType(source, R.id.topbar, "field 'mTopBar'", TopBar.class);
    target.mScrollerView = Utils.findRequiredViewAsType(source, R.id.scroller, "field 'mScrollerView'", QMUIObservableScrollView.class);
    target.mAvatarImageView = Utils.findRequiredViewAsType(source, R.id.account_avatar, "field 'mAvatarImageView'", CircularImageView.class);
    target.mUsernameTv = Utils.findRequiredViewAsType(source, R.id.username, "field 'mUsernameTv'", TextView.class);
    target.mSignatureTv = Utils.findRequiredViewAsType(source, R.id.account_signature, "field 'mSignatureTv'", QMUILinkTextView.class);
    target.mGroupListView = Utils.findRequiredViewAsType(source, R.id.personal_grouplistview, "field 'mGroupListView'", QMUIGroupListView.class);
    target.mHeaderView = Utils.findRequiredViewAsType(source, R.id.personal_header, "field 'mHeaderView'", WRConstraintLayout.class);
    target.mGuestLoginTv = Utils.findRequiredViewAsType(source, R.id.guest_login, "field 'mGuestLoginTv'", TextView.class);
    target.mMessageHint = Utils.findRequiredViewAsType(source, R.id.discover_message_button, "field 'mMessageHint'", LinearLayout.class);
    target.mMessageHintToNotification = Utils.findRequiredViewAsType(source, R.id.discover_message_button_notification, "field 'mMessageHintToNotification'", LinearLayout.class);
    // These fields are plain Views, so they are looked up without a cast.
    target.mMessageHintLeftSeparator = Utils.findRequiredView(source, R.id.discover_message_button_left_separator, "field 'mMessageHintLeftSeparator'");
    target.mMessageHintRightSeparator = Utils.findRequiredView(source, R.id.discover_message_button_right_separator, "field 'mMessageHintRightSeparator'");
    target.mUnReadFollowTV = Utils.findRequiredViewAsType(source, R.id.discover_message_button_follow, "field 'mUnReadFollowTV'", TextView.class);
    target.mUnreadReplyTV = Utils.findRequiredViewAsType(source, R.id.discover_message_button_reply, "field 'mUnreadReplyTV'", TextView.class);
    target.mUnreadPraiseTV = Utils.findRequiredViewAsType(source, R.id.discover_message_button_praise, "field 'mUnreadPraiseTV'", TextView.class);
    target.mUnreadChatTV = Utils.findRequiredViewAsType(source, R.id.discover_message_button_chat, "field 'mUnreadChatTV'", TextView.class);
    target.mMessageHintArrow = Utils.findRequiredView(source, R.id.discover_message_button_arrow, "field 'mMessageHintArrow'");
  }

  /**
   * Must run before the target is dropped, so the target's fields stop holding its views.
   */
  @Override
  public final void unbind() {
    PersonalView target = this.target;
    // Clearing target first makes a second unbind throw rather than silently repeat.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Every field bound in the constructor must be nulled here too; add a line here for any new
    // binding.
    target.mTopBar = null;
    target.mScrollerView = null;
    target.mAvatarImageView = null;
    target.mUsernameTv = null;
    target.mSignatureTv = null;
    target.mGroupListView = null;
    target.mHeaderView = null;
    target.mGuestLoginTv = null;
    target.mMessageHint = null;
    target.mMessageHintToNotification = null;
    target.mMessageHintLeftSeparator = null;
    target.mMessageHintRightSeparator = null;
    target.mUnReadFollowTV = null;
    target.mUnreadReplyTV = null;
    target.mUnreadPraiseTV = null;
    target.mUnreadChatTV = null;
    target.mMessageHintArrow = null;
  }
}
