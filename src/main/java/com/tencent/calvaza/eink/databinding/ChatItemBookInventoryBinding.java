/*
 * Binds a chat row that shows a book list. The row holds a stack of several book covers, an
 * emoji-capable author line and a title, all under a LinearLayout root. inflate builds the layout,
 * optionally attaches it, then passes the new root to bind. bind finds the three children or
 * throws naming the first missing one. The binding's root is always the inflated layout, never the
 * parent.
 */
package com.tencent.calvaza.eink.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tencent.calvaza.eink.R;
import com.tencent.calvaza.ui.bookcover.WRMutiBookCoverClipView;
import com.tencent.calvaza.ui.typeface.emojitextview.SiYuanSongTiEmojiTextView;
import com.tencent.calvaza.ui.typeface.textview.SiYuanSongTiTextView;

public final class ChatItemBookInventoryBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final SiYuanSongTiEmojiTextView chatItemBookAuthor;

  @NonNull
  public final SiYuanSongTiTextView chatItemBookTitle;

  @NonNull
  public final WRMutiBookCoverClipView mutiCovers;

  private ChatItemBookInventoryBinding(@NonNull LinearLayout rootView,
      @NonNull SiYuanSongTiEmojiTextView chatItemBookAuthor,
      @NonNull SiYuanSongTiTextView chatItemBookTitle,
      @NonNull WRMutiBookCoverClipView mutiCovers) {
    this.rootView = rootView;
    this.chatItemBookAuthor = chatItemBookAuthor;
    this.chatItemBookTitle = chatItemBookTitle;
    this.mutiCovers = mutiCovers;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Produces a detached row with no layout params from a parent. The caller must add getRoot to a
   * container itself.
   */
  @NonNull
  public static ChatItemBookInventoryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * attachToParent true requires a non-null parent, because it calls parent.addView directly.
   */
  @NonNull
  public static ChatItemBookInventoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false lets the inflater build layout params suited to that parent
    // without attaching. Attaching is then done separately, so the returned view is the row itself
    // rather than the parent.
    View root = inflater.inflate(R.layout.chat_item_book_inventory, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChatItemBookInventoryBinding bind(@NonNull View rootView) {
    // Stops at the first missing child view and reports its resource name.
    int id;
    missingId: {
      id = R.id.chat_item_book_author;
      SiYuanSongTiEmojiTextView chatItemBookAuthor = ViewBindings.findChildViewById(rootView, id);
      if (chatItemBookAuthor == null) {
        break missingId;
      }

      id = R.id.chat_item_book_title;
      SiYuanSongTiTextView chatItemBookTitle = ViewBindings.findChildViewById(rootView, id);
      if (chatItemBookTitle == null) {
        break missingId;
      }

      id = R.id.muti_covers;
      WRMutiBookCoverClipView mutiCovers = ViewBindings.findChildViewById(rootView, id);
      if (mutiCovers == null) {
        break missingId;
      }

      // The cast requires the bound root to be a LinearLayout. Binding any other root type throws
      // ClassCastException even when all three children were found.
      return new ChatItemBookInventoryBinding((LinearLayout) rootView, chatItemBookAuthor,
          chatItemBookTitle, mutiCovers);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
