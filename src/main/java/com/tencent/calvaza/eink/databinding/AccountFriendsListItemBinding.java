/*
 * Binds a layout that is inflated straight into a given parent rather than into a root of its own.
 * inflate adds the layout's content to parent and then binds parent itself, so getRoot returns
 * that parent. bind requires the avatar and username views under the root and throws a
 * NullPointerException naming whichever one is missing.
 */
package com.tencent.calvaza.eink.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tencent.calvaza.eink.R;
import com.tencent.calvaza.ui.avatar.CircularImageView;
import com.tencent.calvaza.ui.emojicon.EmojiconTextView;

import java.util.Objects;

public final class AccountFriendsListItemBinding implements ViewBinding {
  /**
   * Typed as plain View because it is the parent passed to inflate or any view given to bind.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final CircularImageView accountAvatar;

  @NonNull
  public final EmojiconTextView accountUsername;

  private AccountFriendsListItemBinding(@NonNull View rootView,
      @NonNull CircularImageView accountAvatar, @NonNull EmojiconTextView accountUsername) {
    this.rootView = rootView;
    this.accountAvatar = accountAvatar;
    this.accountUsername = accountUsername;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static AccountFriendsListItemBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // Throws a NullPointerException with the message "parent" before anything is inflated; there
    // is no form without a parent.
    Objects.requireNonNull(parent, "parent");
    // The two-argument inflate attaches the result to parent, since parent is non-null here.
    inflater.inflate(R.layout.account_friends_list_item, parent);
    return bind(parent);
  }

  @NonNull
  public static AccountFriendsListItemBinding bind(@NonNull View rootView) {
    // Looks up each required child; the last id tried names the missing view.
    int id;
    missingId: {
      id = R.id.account_avatar;
      CircularImageView accountAvatar = ViewBindings.findChildViewById(rootView, id);
      if (accountAvatar == null) {
        break missingId;
      }

      id = R.id.account_username;
      EmojiconTextView accountUsername = ViewBindings.findChildViewById(rootView, id);
      if (accountUsername == null) {
        break missingId;
      }

      // No cast is needed, so any View holding both children is accepted as root.
      return new AccountFriendsListItemBinding(rootView, accountAvatar, accountUsername);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
