/*
 * ButterKnife binding for AvatarWithUserInfoLayout. The constructor looks up each required child
 * by id in the source view, which is the layout itself in the one-argument form. It assigns each
 * child to the matching field, and fails if a view is missing or has the wrong type. unbind nulls
 * the same six fields and drops the target. mSecretView is not covered because it comes from a
 * view stub.
 */
package com.tencent.calvaza.ui;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.qmuiteam.qmui.alpha.QMUIAlphaButton;
import com.tencent.calvaza.review.view.ReviewUserActionTextView;
import com.tencent.calvaza.ui.avatar.CircularImageView;
import com.tencent.calvaza.ui.emojicon.EmojiconTextView;

public class AvatarWithUserInfoLayout_ViewBinding implements Unbinder {
  private AvatarWithUserInfoLayout target;

  @UiThread
  public AvatarWithUserInfoLayout_ViewBinding(AvatarWithUserInfoLayout target) {
    this(target, target);
  }

  @UiThread
  public AvatarWithUserInfoLayout_ViewBinding(AvatarWithUserInfoLayout target, View source) {
    this.target = target;

    target.mAvatarView = Utils.findRequiredViewAsType(source, com.tencent.calvaza.eink.R.id.avatar, "field 'mAvatarView'", CircularImageView.class);
    target.mBookCoverView = Utils.findRequiredViewAsType(source, com.tencent.calvaza.eink.R.id.cover, "field 'mBookCoverView'", BookCoverView.class);
    target.mNameContainer = Utils.findRequiredViewAsType(source, com.tencent.calvaza.eink.R.id.name_container, "field 'mNameContainer'", ViewGroup.class);
    target.mUserActionTextView = Utils.findRequiredViewAsType(source, com.tencent.calvaza.eink.R.id.user_and_action_textview, "field 'mUserActionTextView'", ReviewUserActionTextView.class);
    target.mJobView = Utils.findRequiredViewAsType(source, com.tencent.calvaza.eink.R.id.job, "field 'mJobView'", EmojiconTextView.class);
    target.mFollowButton = Utils.findRequiredViewAsType(source, com.tencent.calvaza.eink.R.id.follow_button, "field 'mFollowButton'", QMUIAlphaButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AvatarWithUserInfoLayout target = this.target;
    // The target is cleared below, so a second unbind on the same binding throws instead of
    // silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mAvatarView = null;
    target.mBookCoverView = null;
    target.mNameContainer = null;
    target.mUserActionTextView = null;
    target.mJobView = null;
    target.mFollowButton = null;
  }
}
