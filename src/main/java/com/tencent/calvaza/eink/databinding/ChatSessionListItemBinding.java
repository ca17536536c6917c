/*
 * Wraps the views of a chat session row whose children are inflated directly into a
 * caller-supplied parent. inflate adds the layout's children to that parent and then calls bind on
 * the parent itself. bind looks up six child views by id in a fixed order and builds the binding
 * only if every one exists. If any lookup fails, bind stops there and reports that view's resource
 * name.
 */
package com.tencent.calvaza.eink.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tencent.calvaza.eink.R;
import com.tencent.calvaza.ui.avatar.CircularImageView;
import com.tencent.calvaza.ui.emojicon.EmojiconTextView;

import java.util.Objects;

public final class ChatSessionListItemBinding implements ViewBinding {
  /**
   * Holds the view bind was given; after inflate this is the parent container, not a view created
   * by inflation.
   */
  @NonNull
  private final View rootView;

  /**
   * The field name follows the layout id chant_session_item_status_container exactly, so it must
   * stay in step with that id.
   */
  @NonNull
  public final LinearLayout chantSessionItemStatusContainer;

  @NonNull
  public final CircularImageView chatSessionItemAvatar;

  @NonNull
  public final EmojiconTextView chatSessionItemContent;

  @NonNull
  public final EmojiconTextView chatSessionItemName;

  @NonNull
  public final TextView chatSessionItemTime;

  @NonNull
  public final TextView chatSessionItemUnread;

  private ChatSessionListItemBinding(@NonNull View rootView,
      @NonNull LinearLayout chantSessionItemStatusContainer,
      @NonNull CircularImageView chatSessionItemAvatar,
      @NonNull EmojiconTextView chatSessionItemContent,
      @NonNull EmojiconTextView chatSessionItemName, @NonNull TextView chatSessionItemTime,
      @NonNull TextView chatSessionItemUnread) {
    this.rootView = rootView;
    this.chantSessionItemStatusContainer = chantSessionItemStatusContainer;
    this.chatSessionItemAvatar = chatSessionItemAvatar;
    this.chatSessionItemContent = chatSessionItemContent;
    this.chatSessionItemName = chatSessionItemName;
    this.chatSessionItemTime = chatSessionItemTime;
    this.chatSessionItemUnread = chatSessionItemUnread;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ChatSessionListItemBinding bind(@NonNull View rootView) {
    // After a break, id still holds the id whose lookup just failed, which is what the error
    // message reports.
    int id;
    // Each failed lookup breaks out to the error path, so only finding all six views reaches the
    // return. The first missing view in this order is the one reported.
    missingId: {
      id = R.id.chant_session_item_status_container;
      LinearLayout chantSessionItemStatusContainer = ViewBindings.findChildViewById(rootView, id);
      if (chantSessionItemStatusContainer == null) {
        break missingId;
      }

      id = R.id.chat_session_item_avatar;
      CircularImageView chatSessionItemAvatar = ViewBindings.findChildViewById(rootView, id);
      if (chatSessionItemAvatar == null) {
        break missingId;
      }

      id = R.id.chat_session_item_content;
      EmojiconTextView chatSessionItemContent = ViewBindings.findChildViewById(rootView, id);
      if (chatSessionItemContent == null) {
        break missingId;
      }

      id = R.id.chat_session_item_name;
      EmojiconTextView chatSessionItemName = ViewBindings.findChildViewById(rootView, id);
      if (chatSessionItemName == null) {
        break missingId;
      }

      id = R.id.chat_session_item_time;
      TextView chatSessionItemTime = ViewBindings.findChildViewById(rootView, id);
      if (chatSessionItemTime == null) {
        break missingId;
      }

      id = R.id.chat_session_item_unread;
      TextView chatSessionItemUnread = ViewBindings.findChildViewById(rootView, id);
      if (chatSessionItemUnread == null) {
        break missingId;
      }

      return new ChatSessionListItemBinding(rootView, chantSessionItemStatusContainer,
          chatSessionItemAvatar, chatSessionItemContent, chatSessionItemName, chatSessionItemTime,
          chatSessionItemUnread);
    }
    // Converts the numeric id into its full resource name so the exception names the layout entry
    // rather than a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static ChatSessionListItemBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // parent is mandatory here because the layout's children have nowhere else to go and bind
    // searches from it.
    Objects.requireNonNull(parent, "parent");
    // The two-argument LayoutInflater.inflate attaches to a non-null root. The children are
    // therefore added straight into parent and no new top-level view is returned for binding.
    inflater.inflate(R.layout.chat_session_list_item, parent);
    // Binding the parent makes getRoot return the caller's container.
    return ChatSessionListItemBinding.bind(parent);
  }
}
