/*
 * Fills the view fields of a FeedBaseController from an inflated view tree, and nulls them again
 * on unbind. The constructor must run first: it stores the target that unbind later reads and
 * clears.
 */
package com.tencent.calvaza.home.storyFeed.fragment;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tencent.calvaza.eink.R;
import com.tencent.calvaza.reader.container.view.ReaderSharePageToolTipView;

public class FeedBaseController_ViewBinding implements Unbinder {
  private FeedBaseController target;

  @UiThread
  public FeedBaseController_ViewBinding(FeedBaseController target, View source) {
    this.target = target;

    // Each lookup fails at bind time if the id is absent from the source tree or the view has
    // another type. The string names the field in that error message.
    target.mMessageHint = Utils.findRequiredViewAsType(source, R.id.discover_message_button, "field 'mMessageHint'", LinearLayout.class);
    target.mMessageHintToNotification = Utils.findRequiredViewAsType(source, R.id.discover_message_button_notification, "field 'mMessageHintToNotification'", LinearLayout.class);
    target.mUnreadReplyTV = Utils.findRequiredViewAsType(source, R.id.discover_message_button_reply, "field 'mUnreadReplyTV'", TextView.class);
    target.mUnreadPraiseTV = Utils.findRequiredViewAsType(source, R.id.discover_message_button_praise, "field 'mUnreadPraiseTV'", TextView.class);
    target.mUnreadChatTV = Utils.findRequiredViewAsType(source, R.id.discover_message_button_chat, "field 'mUnreadChatTV'", TextView.class);
    // The last binding gives the target a ReaderSharePageToolTipView, so the layout must use that
    // class for this id and not a plain View.
    target.mReaderSharePageToolTipView = Utils.findRequiredViewAsType(source, R.id.review_share_guide_view, "field 'mReaderSharePageToolTipView'", ReaderSharePageToolTipView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FeedBaseController target = this.target;
    // A second unbind finds the target already null and throws, so callers must unbind exactly
    // once per binding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The binder's reference is dropped before the fields are cleared, so the check above fails
    // even if clearing one of the fields below throws.
    this.target = null;

    target.mMessageHint = null;
    target.mMessageHintToNotification = null;
    target.mUnreadReplyTV = null;
    target.mUnreadPraiseTV = null;
    target.mUnreadChatTV = null;
    target.mReaderSharePageToolTipView = null;
  }
}
