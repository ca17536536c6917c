/*
 * Connects the five child views of a follow card to the fields of a FollowItemView and releases
 * them again. The two-argument constructor looks up each view in source by id and casts it to the
 * field's type. unbind clears the same fields and may succeed only once per binding.
 */
package com.tencent.calvaza.home.LightReadFeed.view;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.qmuiteam.qmui.alpha.QMUIAlphaButton;
import com.qmuiteam.qmui.layout.QMUILinearLayout;
import com.tencent.calvaza.eink.R;
import com.tencent.calvaza.ui.avatar.CircularImageView;
import com.tencent.calvaza.ui.qqface.WRQQFaceView;

public class TimelineUserRecommendItemView$FollowItemView_ViewBinding implements Unbinder {
  private TimelineUserRecommendItemView.FollowItemView target;

  @UiThread
  public TimelineUserRecommendItemView$FollowItemView_ViewBinding(TimelineUserRecommendItemView.FollowItemView target) {
    // The target view is also the root for its own view lookups.
    this(target, target);
  }

  @UiThread
  public TimelineUserRecommendItemView$FollowItemView_ViewBinding(TimelineUserRecommendItemView.FollowItemView target,
      View source) {
    this.target = target;

    // Each lookup is required, and the quoted text names the field, so a missing or wrongly typed
    // id can be traced to it.
    target.mAvatarView = Utils.findRequiredViewAsType(source, R.id.avatar, "field 'mAvatarView'", CircularImageView.class);
    target.mUserNameTv = Utils.findRequiredViewAsType(source, R.id.user_name, "field 'mUserNameTv'", WRQQFaceView.class);
    target.mDescTv = Utils.findRequiredViewAsType(source, R.id.user_desc, "field 'mDescTv'", WRQQFaceView.class);
    target.mFollowBtn = Utils.findRequiredViewAsType(source, R.id.follow_button, "field 'mFollowBtn'", QMUIAlphaButton.class);
    target.mFollowBtnContainer = Utils.findRequiredViewAsType(source, R.id.follow_button_container, "field 'mFollowBtnContainer'", QMUILinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TimelineUserRecommendItemView.FollowItemView target = this.target;
    // Clearing target first makes a second unbind call throw instead of silently nulling the
    // fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mAvatarView = null;
    target.mUserNameTv = null;
    target.mDescTv = null;
    target.mFollowBtn = null;
    target.mFollowBtnContainer = null;
  }
}
