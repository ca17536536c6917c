/*
 * Connects a CommentItemAuthorDirector's author-row view fields to views found by id inside a
 * given source view, and later clears them. The constructor fills every field once and unbind
 * empties them, so unbind must follow construction and can run only once.
 */
package com.tencent.calvaza.review.detail.fragment;

import android.view.View;

import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tencent.calvaza.eink.R;
import com.tencent.calvaza.ui.base.WRTextView;
import com.tencent.calvaza.ui.qqface.WRQQFaceView;

public final class CommentItemAuthorDirector_ViewBinding implements Unbinder {
  private CommentItemAuthorDirector target;

  @UiThread
  public CommentItemAuthorDirector_ViewBinding(CommentItemAuthorDirector target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing from source or the view is not of the given class.
    // The quoted field name goes into that error message, so a layout without the view fails at
    // bind time rather than later.
    target.nameTv = Utils.findRequiredViewAsType(source, R.id.comment_list_normal_item_tv_name, "field 'nameTv'", WRQQFaceView.class);
    target.verifiedTv = Utils.findRequiredViewAsType(source, R.id.comment_list_normal_item_iv_verified, "field 'verifiedTv'", AppCompatImageView.class);
    target.timeTv = Utils.findRequiredViewAsType(source, R.id.comment_list_normal_item_tv_time, "field 'timeTv'", AppCompatTextView.class);
    target.jumpTv = Utils.findRequiredViewAsType(source, R.id.comment_list_normal_item_tv_jump, "field 'jumpTv'", AppCompatTextView.class);
    target.topTv = Utils.findRequiredViewAsType(source, R.id.comment_list_normal_item_tv_top, "field 'topTv'", AppCompatTextView.class);
    target.communityMaster = Utils.findRequiredViewAsType(source, R.id.comment_list_normal_item_community_master, "field 'communityMaster'", WRTextView.class);
  }

  @Override
  public void unbind() {
    CommentItemAuthorDirector target = this.target;
    // A second call finds target already null and throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.nameTv = null;
    target.verifiedTv = null;
    target.timeTv = null;
    target.jumpTv = null;
    target.topTv = null;
    target.communityMaster = null;
  }
}
