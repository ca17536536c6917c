/*
 * Binds a chat row that previews a shared link: an outer box holding a picture, an emoji-capable
 * title and content text, all under a LinearLayout root. inflate creates the row, attaches it only
 * on request, and passes the row to bind. bind looks up box, content, picture and title in that
 * order. It returns only when all four exist, and otherwise throws naming the first one missing.
 */
package com.tencent.calvaza.eink.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tencent.calvaza.eink.R;
import com.tencent.calvaza.ui.emojicon.EmojiconTextView;

public final class ChatItemLinkBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * A nested container distinct from the root. Both are LinearLayouts, so getRoot and this field
   * are separate views.
   */
  @NonNull
  public final LinearLayout chatItemLinkBox;

  @NonNull
  public final EmojiconTextView chatItemLinkContent;

  @NonNull
  public final ImageView chatItemLinkPic;

  @NonNull
  public final EmojiconTextView chatItemLinkTitle;

  private ChatItemLinkBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout chatItemLinkBox, @NonNull EmojiconTextView chatItemLinkContent,
      @NonNull ImageView chatItemLinkPic, @NonNull EmojiconTextView chatItemLinkTitle) {
    this.rootView = rootView;
    this.chatItemLinkBox = chatItemLinkBox;
    this.chatItemLinkContent = chatItemLinkContent;
    this.chatItemLinkPic = chatItemLinkPic;
    this.chatItemLinkTitle = chatItemLinkTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Builds the row with no parent, so it has no parent-derived layout params until the caller adds
   * it somewhere.
   */
  @NonNull
  public static ChatItemLinkBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * A null parent is only acceptable when attachToParent is false, since the true branch calls
   * parent.addView.
   */
  @NonNull
  public static ChatItemLinkBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false keeps the return value as the row itself. Otherwise the inflater would
    // return parent and bind would search the parent instead.
    View root = inflater.inflate(R.layout.chat_item_link, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChatItemLinkBinding bind(@NonNull View rootView) {
    // Stops at the first missing child view and reports its resource name.
    int id;
    missingId: {
      id = R.id.chat_item_link_box;
      LinearLayout chatItemLinkBox = ViewBindings.findChildViewById(rootView, id);
      if (chatItemLinkBox == null) {
        break missingId;
      }

      id = R.id.chat_item_link_content;
      EmojiconTextView chatItemLinkContent = ViewBindings.findChildViewById(rootView, id);
      if (chatItemLinkContent == null) {
        break missingId;
      }

      id = R.id.chat_item_link_pic;
      // Declared as a plain ImageView, so any ImageView subclass under this id is accepted.
      ImageView chatItemLinkPic = ViewBindings.findChildViewById(rootView, id);
      if (chatItemLinkPic == null) {
        break missingId;
      }

      id = R.id.chat_item_link_title;
      EmojiconTextView chatItemLinkTitle = ViewBindings.findChildViewById(rootView, id);
      if (chatItemLinkTitle == null) {
        break missingId;
      }

      // Throws ClassCastException if the bound root is not a LinearLayout, even after all four
      // children were found.
      return new ChatItemLinkBinding((LinearLayout) rootView, chatItemLinkBox, chatItemLinkContent,
          chatItemLinkPic, chatItemLinkTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
