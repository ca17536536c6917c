/*
 * Binds a search suggestion row, whose root is a search history item view, to typed references for
 * its two text lines, avatar and icon. The inflate overloads create the row from its layout and
 * hand it to bind. bind can also wrap a row that already exists, such as one a list is reusing.
 * bind checks for the four children in a fixed order and fails on the first one that is missing.
 */
package com.tencent.calvaza.eink.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tencent.calvaza.eink.R;
import com.tencent.calvaza.storeSearch.view.BookStoreSearchHistoryItemView;
import com.tencent.calvaza.ui.avatar.CircularImageView;
import com.tencent.calvaza.ui.base.WRTextView;

public final class BookstoreSearchSuggestItemBinding implements ViewBinding {
  @NonNull
  private final BookStoreSearchHistoryItemView rootView;

  @NonNull
  public final WRTextView line1;

  @NonNull
  public final WRTextView line2;

  @NonNull
  public final CircularImageView searchAvatar;

  @NonNull
  public final AppCompatImageView searchIcon;

  private BookstoreSearchSuggestItemBinding(@NonNull BookStoreSearchHistoryItemView rootView,
      @NonNull WRTextView line1, @NonNull WRTextView line2,
      @NonNull CircularImageView searchAvatar, @NonNull AppCompatImageView searchIcon) {
    this.rootView = rootView;
    this.line1 = line1;
    this.line2 = line2;
    this.searchAvatar = searchAvatar;
    this.searchIcon = searchIcon;
  }

  @Override
  @NonNull
  public BookStoreSearchHistoryItemView getRoot() {
    return rootView;
  }

  @NonNull
  public static BookstoreSearchSuggestItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BookstoreSearchSuggestItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with false and then calling addView separately lets a list parent supply layout
    // params without the row being attached. Attaching is then up to the caller's flag.
    View root = inflater.inflate(R.layout.bookstore_search_suggest_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BookstoreSearchSuggestItemBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by its id.
    int id;
    // The lookups run line1, line2, search_avatar, search_icon. If both line1 and search_icon were
    // missing, only line1 would be reported, because the first break ends the search.
    missingId: {
      id = R.id.line1;
      WRTextView line1 = ViewBindings.findChildViewById(rootView, id);
      if (line1 == null) {
        break missingId;
      }

      id = R.id.line2;
      WRTextView line2 = ViewBindings.findChildViewById(rootView, id);
      if (line2 == null) {
        break missingId;
      }

      id = R.id.search_avatar;
      CircularImageView searchAvatar = ViewBindings.findChildViewById(rootView, id);
      if (searchAvatar == null) {
        break missingId;
      }

      id = R.id.search_icon;
      AppCompatImageView searchIcon = ViewBindings.findChildViewById(rootView, id);
      if (searchIcon == null) {
        break missingId;
      }

      // The cast ties this binding to the history item view type. Binding a plain view throws
      // ClassCastException even when all four children exist.
      return new BookstoreSearchSuggestItemBinding((BookStoreSearchHistoryItemView) rootView, line1,
          line2, searchAvatar, searchIcon);
    }
    // Reached only through a break, so id is always the lookup that just returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
