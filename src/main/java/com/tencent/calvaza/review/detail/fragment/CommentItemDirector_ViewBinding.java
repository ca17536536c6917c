/*
 * Binds a CommentItemDirector's comment-row fields to views found by id in a source view and
 * releases them in unbind. Binding happens once in the constructor, and unbind may run only once
 * afterwards.
 */
package com.tencent.calvaza.review.detail.fragment;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tencent.calvaza.eink.R;
import com.tencent.calvaza.ui.avatar.CircularImageView;
import com.tencent.calvaza.ui.qqface.WRQQFaceView;

public final class CommentItemDirector_ViewBinding implements Unbinder {
  private CommentItemDirector target;

  @UiThread
  public CommentItemDirector_ViewBinding(CommentItemDirector target, View source) {
    this.target = target;

    // Every lookup here throws if the id is absent, naming the quoted field in the message, so a
    // missing view fails at bind time.
    target.avatarIv = Utils.findRequiredViewAsType(source, R.id.comment_list_normal_item_iv_avatar, "field 'avatarIv'", CircularImageView.class);
    target.likeLayout = Utils.findRequiredViewAsType(source, R.id.comment_list_normal_item_layout_like, "field 'likeLayout'", ViewGroup.class);
    target.titleLayout = Utils.findRequiredViewAsType(source, R.id.comment_list_normal_item_layout_title, "field 'titleLayout'", ViewGroup.class);
    target.contentTv = Utils.findRequiredViewAsType(source, R.id.comment_list_normal_item_tv_content, "field 'contentTv'", WRQQFaceView.class);
    target.pictureLayout = Utils.findRequiredViewAsType(source, R.id.comment_list_normal_item_layout_picture, "field 'pictureLayout'", ViewGroup.class);
    // dividerView is fetched with plain findRequiredView and no class check, so any View type is
    // accepted for that id, while the other lookups also verify the expected class.
    target.dividerView = Utils.findRequiredView(source, R.id.comment_list_normal_item_view_divider, "field 'dividerView'");
    target.containerLayout = Utils.findRequiredViewAsType(source, R.id.comment_list_normal_item_layout_container, "field 'containerLayout'", ViewGroup.class);
  }

  @Override
  public void unbind() {
    CommentItemDirector target = this.target;
    // Clearing target before the fields means a repeated unbind throws here instead of nulling
    // twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.avatarIv = null;
    target.likeLayout = null;
    target.titleLayout = null;
    target.contentTv = null;
    target.pictureLayout = null;
    target.dividerView = null;
    target.containerLayout = null;
  }
}
