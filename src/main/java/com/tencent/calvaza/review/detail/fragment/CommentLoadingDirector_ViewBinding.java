/*
 * Binds a CommentLoadingDirector's loading indicator and message text fields to views found by id
 * in a source view, and nulls them in unbind, which may run only once.
 */
package com.tencent.calvaza.review.detail.fragment;

import android.view.View;

import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatTextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.qmuiteam.qmui.widget.QMUILoadingView;
import com.tencent.calvaza.eink.R;

public final class CommentLoadingDirector_ViewBinding implements Unbinder {
  private CommentLoadingDirector target;

  @UiThread
  public CommentLoadingDirector_ViewBinding(CommentLoadingDirector target, View source) {
    this.target = target;

    // A missing id or a view of another class makes these lookups throw, naming the quoted field.
    target.loadingView = Utils.findRequiredViewAsType(source, R.id.comment_list_loading_item_view_loading, "field 'loadingView'", QMUILoadingView.class);
    target.msgTv = Utils.findRequiredViewAsType(source, R.id.comment_list_loading_item_tv_msg, "field 'msgTv'", AppCompatTextView.class);
  }

  @Override
  public void unbind() {
    CommentLoadingDirector target = this.target;
    // A second unbind throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.loadingView = null;
    target.msgTv = null;
  }
}
