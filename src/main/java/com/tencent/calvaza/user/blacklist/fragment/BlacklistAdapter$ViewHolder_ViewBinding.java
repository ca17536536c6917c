/*
 * Binds and clears the three view fields of a BlacklistAdapter row holder. The constructor looks
 * up each view by id inside the row view and stores it on the holder. unbind drops the holder
 * reference first and then nulls those fields, so a second unbind call throws
 * IllegalStateException.
 */
package com.tencent.calvaza.user.blacklist.fragment;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.qmuiteam.qmui.alpha.QMUIAlphaButton;
import com.tencent.calvaza.eink.R;
import com.tencent.calvaza.ui.avatar.CircularImageView;
import com.tencent.calvaza.ui.emojicon.EmojiconTextView;

public class BlacklistAdapter$ViewHolder_ViewBinding implements Unbinder {
  private BlacklistAdapter.ViewHolder target;

  @UiThread
  public BlacklistAdapter$ViewHolder_ViewBinding(BlacklistAdapter.ViewHolder target, View source) {
    this.target = target;

    // findRequiredViewAsType fails if the id is absent or the view has another type; the quoted
    // text names the field in that error.
    target.avatarView = Utils.findRequiredViewAsType(source, R.id.follow_user_avatar, "field 'avatarView'", CircularImageView.class);
    target.usernameView = Utils.findRequiredViewAsType(source, R.id.follow_user_remarks_name, "field 'usernameView'", EmojiconTextView.class);
    target.blackListBtn = Utils.findRequiredViewAsType(source, R.id.follow_function_button, "field 'blackListBtn'", QMUIAlphaButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BlacklistAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.avatarView = null;
    target.usernameView = null;
    target.blackListBtn = null;
  }
}
