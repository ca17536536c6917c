/*
 * Binds a chat row for a single shared book: cover, title and author under a LinearLayout root.
 * Callers inflate it detached or into a parent, and either way the new layout's root goes through
 * bind. bind checks author, cover and title in that order, then wraps them with the root. If any
 * child is absent, it throws with that child's resource name.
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
import com.tencent.calvaza.ui.bookcover.BookCoverView;
import com.tencent.calvaza.ui.typeface.textview.SiYuanSongTiTextView;

public final class ChatItemBookViewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final SiYuanSongTiTextView chatItemBookAuthor;

  @NonNull
  public final BookCoverView chatItemBookCover;

  @NonNull
  public final SiYuanSongTiTextView chatItemBookTitle;

  private ChatItemBookViewBinding(@NonNull LinearLayout rootView,
      @NonNull SiYuanSongTiTextView chatItemBookAuthor,
      @NonNull BookCoverView chatItemBookCover, @NonNull SiYuanSongTiTextView chatItemBookTitle) {
    this.rootView = rootView;
    this.chatItemBookAuthor = chatItemBookAuthor;
    this.chatItemBookCover = chatItemBookCover;
    this.chatItemBookTitle = chatItemBookTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Convenience form with no parent. The row gets no parent-derived layout params and is not
   * attached anywhere.
   */
  @NonNull
  public static ChatItemBookViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Only the false branch tolerates a null parent; attachToParent true dereferences it.
   */
  @NonNull
  public static ChatItemBookViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false returns the row itself, so getRoot is the row even when it
    // is later added to parent.
    View root = inflater.inflate(R.layout.chat_item_book_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChatItemBookViewBinding bind(@NonNull View rootView) {
    // Stops at the first missing child view and reports its resource name.
    int id;
    missingId: {
      id = R.id.chat_item_book_author;
      SiYuanSongTiTextView chatItemBookAuthor = ViewBindings.findChildViewById(rootView, id);
      if (chatItemBookAuthor == null) {
        break missingId;
      }

      id = R.id.chat_item_book_cover;
      BookCoverView chatItemBookCover = ViewBindings.findChildViewById(rootView, id);
      if (chatItemBookCover == null) {
        break missingId;
      }

      id = R.id.chat_item_book_title;
      SiYuanSongTiTextView chatItemBookTitle = ViewBindings.findChildViewById(rootView, id);
      if (chatItemBookTitle == null) {
        break missingId;
      }

      // Succeeds only when rootView is a LinearLayout. Otherwise the cast throws after all lookups
      // have passed.
      return new ChatItemBookViewBinding((LinearLayout) rootView, chatItemBookAuthor,
          chatItemBookCover, chatItemBookTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
