/*
 * Binds the avatar, nickname and username views of the search_friends_list_item layout, which has
 * no root view of its own here. inflate therefore inflates the content directly into a required
 * parent and binds that parent, so getRoot returns the container the caller supplied. bind can
 * also be called on any view that already contains the three ids.
 */
package com.tencent.calvaza.eink.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tencent.calvaza.eink.R;
import com.tencent.calvaza.ui.AvatarView;
import com.tencent.calvaza.ui.emojicon.EmojiconTextView;

public final class SearchFriendsListItemBinding implements ViewBinding {
  /**
   * Typed as a plain View and never cast, because the root is whatever container the views were
   * inflated into.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final AvatarView searchFriendItemAvatar;

  @NonNull
  public final EmojiconTextView searchFriendItemNickname;

  @NonNull
  public final EmojiconTextView searchFriendItemUsername;

  private SearchFriendsListItemBinding(@NonNull View rootView,
      @NonNull AvatarView searchFriendItemAvatar,
      @NonNull EmojiconTextView searchFriendItemNickname,
      @NonNull EmojiconTextView searchFriendItemUsername) {
    this.rootView = rootView;
    this.searchFriendItemAvatar = searchFriendItemAvatar;
    this.searchFriendItemNickname = searchFriendItemNickname;
    this.searchFriendItemUsername = searchFriendItemUsername;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static SearchFriendsListItemBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // The @NonNull annotation is not enforced at runtime, so a null parent is rejected here with a
    // NullPointerException naming the parameter.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // With a non-null root and no attachToRoot argument, the inflater adds the content to parent.
    // This class offers no detached path and no overload without a parent.
    inflater.inflate(R.layout.search_friends_list_item, parent);
    // parent, not a separate layout root, is passed to bind, so lookups search everything under
    // parent, including views it already held.
    return bind(parent);
  }

  @NonNull
  public static SearchFriendsListItemBinding bind(@NonNull View rootView) {
    // On the first missing view, break out with its id for the error message.
    int id;
    missingId: {
      id = R.id.search_friend_item_avatar;
      AvatarView searchFriendItemAvatar = ViewBindings.findChildViewById(rootView, id);
      if (searchFriendItemAvatar == null) {
        break missingId;
      }

      id = R.id.search_friend_item_nickname;
      EmojiconTextView searchFriendItemNickname = ViewBindings.findChildViewById(rootView, id);
      if (searchFriendItemNickname == null) {
        break missingId;
      }

      id = R.id.search_friend_item_username;
      EmojiconTextView searchFriendItemUsername = ViewBindings.findChildViewById(rootView, id);
      if (searchFriendItemUsername == null) {
        break missingId;
      }

      // rootView is stored as given, so the binding's root is the caller's container and not a
      // view created by the inflate call.
      return new SearchFriendsListItemBinding(rootView, searchFriendItemAvatar,
          searchFriendItemNickname, searchFriendItemUsername);
    }
    // For example, a parent that holds an avatar but no nickname view reports
    // search_friend_item_nickname, and the username is never checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
