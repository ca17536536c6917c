/*
 * Binds a CommentItemLikeDirector's like-count text and like icon fields to views found by id in a
 * source view, and clears both in unbind, which may run only once.
 */
package com.tencent.calvaza.review.detail.fragment;

import android.view.View;

import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tencent.calvaza.eink.R;

public final class CommentItemLikeDirector_ViewBinding implements Unbinder {
  private CommentItemLikeDirector target;

  @UiThread
  public CommentItemLikeDirector_ViewBinding(CommentItemLikeDirector target, View source) {
    this.target = target;

    // Either lookup throws if the id is missing or the view is not of the expected class.
    target.likeCntTv = Utils.findRequiredViewAsType(source, R.id.comment_list_normal_item_tv_like_count, "field 'likeCntTv'", AppCompatTextView.class);
    target.likeIv = Utils.findRequiredViewAsType(source, R.id.comment_list_normal_item_iv_like, "field 'likeIv'", AppCompatImageView.class);
  }

  @Override
  public void unbind() {
    CommentItemLikeDirector target = this.target;
    // Repeat calls fail here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.likeCntTv = null;
    target.likeIv = null;
  }
}
