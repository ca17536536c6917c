/*
 * Binds a chat row that promotes a book. It has a heading text plus a cover, title and author, all
 * under a LinearLayout root. It shares the author, cover and title ids and types of
 * ChatItemBookViewBinding and adds the heading. inflate builds the row, attaches it only when
 * asked, and binds the row itself. bind checks author, cover, title and heading in that order,
 * throwing on the first one missing.
 */
package com.tencent.calvaza.eink.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tencent.calvaza.eink.R;
import com.tencent.calvaza.ui.bookcover.BookCoverView;
import com.tencent.calvaza.ui.typeface.textview.SiYuanSongTiTextView;

public final class ChatItemOfficialBookPopularizeBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final SiYuanSongTiTextView chatItemBookAuthor;

  @NonNull
  public final BookCoverView chatItemBookCover;

  @NonNull
  public final SiYuanSongTiTextView chatItemBookTitle;

  /**
   * A plain TextView, unlike the book title and author, so it does not need the custom typeface
   * widget under this id.
   */
  @NonNull
  public final TextView chatItemPopulateTitle;

  private ChatItemOfficialBookPopularizeBinding(@NonNull LinearLayout rootView,
      @NonNull SiYuanSongTiTextView chatItemBookAuthor,
      @NonNull BookCoverView chatItemBookCover,
      @NonNull SiYuanSongTiTextView chatItemBookTitle,
      @NonNull TextView chatItemPopulateTitle) {
    this.rootView = rootView;
    this.chatItemBookAuthor = chatItemBookAuthor;
    this.chatItemBookCover = chatItemBookCover;
    this.chatItemBookTitle = chatItemBookTitle;
    this.chatItemPopulateTitle = chatItemPopulateTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Detached form with no parent and no parent-derived layout params.
   */
  @NonNull
  public static ChatItemOfficialBookPopularizeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * attachToParent true needs a non-null parent. With false, a null parent is accepted.
   */
  @NonNull
  public static ChatItemOfficialBookPopularizeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the returned view, and thus getRoot, is the row and not the
    // parent.
    View root = inflater.inflate(R.layout.chat_item_official_book_popularize, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChatItemOfficialBookPopularizeBinding bind(@NonNull View rootView) {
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

      // Checked last, so a layout lacking both the title and this heading reports only
      // chat_item_book_title.
      id = R.id.chat_item_populate_title;
      TextView chatItemPopulateTitle = ViewBindings.findChildViewById(rootView, id);
      if (chatItemPopulateTitle == null) {
        break missingId;
      }

      // rootView must be a LinearLayout. Otherwise the cast throws after all four lookups have
      // succeeded.
      return new ChatItemOfficialBookPopularizeBinding((LinearLayout) rootView, chatItemBookAuthor,
          chatItemBookCover, chatItemBookTitle, chatItemPopulateTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
