/*
 * Binds a CommentMoreDirector's message text, icon and divider fields to views found by id in a
 * source view, and nulls them in unbind, which may run only once.
 */
package com.tencent.calvaza.review.detail.fragment;

import android.view.View;

import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tencent.calvaza.eink.R;

public final class CommentMoreDirector_ViewBinding implements Unbinder {
  private CommentMoreDirector target;

  @UiThread
  public CommentMoreDirector_ViewBinding(CommentMoreDirector target, View source) {
    this.target = target;

    target.msgTv = Utils.findRequiredViewAsType(source, R.id.comment_list_more_item_tv_msg, "field 'msgTv'", AppCompatTextView.class);
    target.angerIV = Utils.findRequiredViewAsType(source, R.id.comment_list_more_item_iv_anger, "field 'angerIV'", AppCompatImageView.class);
    // The divider is fetched without a type check, so any View subclass is accepted; the two
    // lookups above also throw on a wrong class.
    target.dividerView = Utils.findRequiredView(source, R.id.comment_list_more_item_view_divider, "field 'dividerView'");
  }

  @Override
  public void unbind() {
    CommentMoreDirector target = this.target;
    // Repeat unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.msgTv = null;
    target.angerIV = null;
    target.dividerView = null;
  }
}
