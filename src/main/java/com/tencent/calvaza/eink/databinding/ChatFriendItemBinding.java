/*
 * Gives typed, non-null access to the views of a chat row for a friend's message: avatar, time
 * label, content container, left bubble, and a view stub for the message body. The layout is
 * inflated straight into a caller-supplied parent, and the parent itself becomes the binding's
 * root. inflate adds the views and then calls bind on the parent. bind can also be called on any
 * view that already holds these children. bind either returns an instance with every field set or
 * throws, so a constructed binding never holds a null view.
 */
package com.tencent.calvaza.eink.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tencent.calvaza.chat.view.ChatBubbleLeftLayout;
import com.tencent.calvaza.eink.R;
import com.tencent.calvaza.ui.avatar.CircularImageView;

public final class ChatFriendItemBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  /**
   * Placeholder for the message body. It is found by id like the other views, so bind only
   * succeeds while the stub is still under that id in the hierarchy.
   */
  @NonNull
  public final ViewStub chatContentVs;

  @NonNull
  public final CircularImageView chatItemAvatar;

  @NonNull
  public final LinearLayout chatItemContent;

  @NonNull
  public final TextView chatItemTimeView;

  @NonNull
  public final ChatBubbleLeftLayout contentBox;

  /**
   * Private so that instances come only from bind, after all five lookups have succeeded.
   */
  private ChatFriendItemBinding(@NonNull View rootView, @NonNull ViewStub chatContentVs,
      @NonNull CircularImageView chatItemAvatar, @NonNull LinearLayout chatItemContent,
      @NonNull TextView chatItemTimeView, @NonNull ChatBubbleLeftLayout contentBox) {
    this.rootView = rootView;
    this.chatContentVs = chatContentVs;
    this.chatItemAvatar = chatItemAvatar;
    this.chatItemContent = chatItemContent;
    this.chatItemTimeView = chatItemTimeView;
    this.contentBox = contentBox;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ChatFriendItemBinding bind(@NonNull View rootView) {
    // Stops at the first missing child view and reports its resource name.
    int id;
    missingId: {
      id = R.id.chat_content_vs;
      ViewStub chatContentVs = ViewBindings.findChildViewById(rootView, id);
      if (chatContentVs == null) {
        break missingId;
      }

      id = R.id.chat_item_avatar;
      CircularImageView chatItemAvatar = ViewBindings.findChildViewById(rootView, id);
      if (chatItemAvatar == null) {
        break missingId;
      }

      id = R.id.chat_item_content;
      LinearLayout chatItemContent = ViewBindings.findChildViewById(rootView, id);
      if (chatItemContent == null) {
        break missingId;
      }

      id = R.id.chat_item_time_view;
      TextView chatItemTimeView = ViewBindings.findChildViewById(rootView, id);
      if (chatItemTimeView == null) {
        break missingId;
      }

      id = R.id.content_box;
      ChatBubbleLeftLayout contentBox = ViewBindings.findChildViewById(rootView, id);
      if (contentBox == null) {
        break missingId;
      }

      return new ChatFriendItemBinding(rootView, chatContentVs, chatItemAvatar, chatItemContent,
          chatItemTimeView, contentBox);
    }
    // id still holds the lookup that failed. If only the avatar is missing, the first lookup
    // passes, id becomes R.id.chat_item_avatar, and the message names it in the form
    // <package>:id/chat_item_avatar.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  /**
   * The two-argument inflate attaches the layout to parent, and bind then runs on parent. getRoot
   * therefore returns the caller's parent, not a new view. Calling this twice on one parent adds
   * the views twice, and lookups return the first match found.
   */
  @NonNull
  public static ChatFriendItemBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // The annotation is not checked at runtime, so a null parent is rejected here before anything
    // is inflated.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    inflater.inflate(R.layout.chat_friend_item, parent);
    return bind(parent);
  }

}
