/*
 * Binds the "my" chat item layout, which is inflated straight into a caller-supplied parent
 * instead of into a root of its own. inflate attaches the layout's views to parent and then calls
 * bind with parent itself, so getRoot returns that parent typed as a plain View. bind looks up
 * eight views by id in a fixed order (a ViewStub, an avatar, a content LinearLayout, two
 * TextViews, a loading view, a retry image and a bubble layout) and throws a NullPointerException
 * naming the first one it cannot find.
 */
package com.tencent.calvaza.eink.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.qmuiteam.qmui.widget.QMUILoadingView;
import com.tencent.calvaza.chat.view.ChatBubbleRightLayout;
import com.tencent.calvaza.eink.R;
import com.tencent.calvaza.ui.avatar.CircularImageView;

public final class ChatMyItemBinding implements ViewBinding {
  /**
   * Unlike the other bindings, the root is not cast, because bind receives the parent passed to
   * inflate and accepts any View type.
   */
  @NonNull
  private final View rootView;

  /**
   * A ViewStub removes itself from its parent once it is inflated, so bind expects a hierarchy in
   * which the stub is still present.
   */
  @NonNull
  public final ViewStub chatContentVs;

  @NonNull
  public final CircularImageView chatItemAvatar;

  @NonNull
  public final LinearLayout chatItemContent;

  @NonNull
  public final TextView chatItemError;

  @NonNull
  public final QMUILoadingView chatItemLoading;

  @NonNull
  public final AppCompatImageView chatItemRetry;

  @NonNull
  public final TextView chatItemTimeView;

  @NonNull
  public final ChatBubbleRightLayout contentBox;

  private ChatMyItemBinding(@NonNull View rootView, @NonNull ViewStub chatContentVs,
      @NonNull CircularImageView chatItemAvatar, @NonNull LinearLayout chatItemContent,
      @NonNull TextView chatItemError, @NonNull QMUILoadingView chatItemLoading,
      @NonNull AppCompatImageView chatItemRetry, @NonNull TextView chatItemTimeView,
      @NonNull ChatBubbleRightLayout contentBox) {
    this.rootView = rootView;
    this.chatContentVs = chatContentVs;
    this.chatItemAvatar = chatItemAvatar;
    this.chatItemContent = chatItemContent;
    this.chatItemError = chatItemError;
    this.chatItemLoading = chatItemLoading;
    this.chatItemRetry = chatItemRetry;
    this.chatItemTimeView = chatItemTimeView;
    this.contentBox = contentBox;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  /**
   * There is no overload without a parent, because the layout is always added to one. The explicit
   * check turns a null parent into a NullPointerException with the message "parent" before any
   * inflation happens.
   */
  @NonNull
  public static ChatMyItemBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The two-argument inflate attaches to parent, so the new views become parent's children;
    // calling this twice on one parent adds a second set.
    inflater.inflate(R.layout.chat_my_item, parent);
    // Binding parent rather than an inflated child keeps the lookups searching among parent's
    // children, which is where the layout's views now sit.
    return bind(parent);
  }

  @NonNull
  public static ChatMyItemBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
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

      id = R.id.chat_item_error;
      TextView chatItemError = ViewBindings.findChildViewById(rootView, id);
      if (chatItemError == null) {
        break missingId;
      }

      id = R.id.chat_item_loading;
      QMUILoadingView chatItemLoading = ViewBindings.findChildViewById(rootView, id);
      if (chatItemLoading == null) {
        break missingId;
      }

      id = R.id.chat_item_retry;
      AppCompatImageView chatItemRetry = ViewBindings.findChildViewById(rootView, id);
      if (chatItemRetry == null) {
        break missingId;
      }

      id = R.id.chat_item_time_view;
      TextView chatItemTimeView = ViewBindings.findChildViewById(rootView, id);
      if (chatItemTimeView == null) {
        break missingId;
      }

      id = R.id.content_box;
      ChatBubbleRightLayout contentBox = ViewBindings.findChildViewById(rootView, id);
      if (contentBox == null) {
        break missingId;
      }

      // Reached once all eight lookups succeed; rootView is stored as given, with no cast.
      return new ChatMyItemBinding(rootView, chatContentVs, chatItemAvatar, chatItemContent,
          chatItemError, chatItemLoading, chatItemRetry, chatItemTimeView, contentBox);
    }
    // id holds the lookup that failed. For example, if the stub, avatar, content and error views
    // are found but the loading view is not, the message names chat_item_loading.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
