/*
 * Binds the chat review item layout. inflate turns the layout into views and passes the root to
 * bind, which finds the book name view and three EmojiconTextViews by id, in the order book_name,
 * review_content, review_sub_title, review_title. If any is absent, bind throws a
 * NullPointerException naming the first missing id; otherwise it casts the root to LinearLayout
 * and builds the binding.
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
import com.tencent.calvaza.ui.base.WRTextView;
import com.tencent.calvaza.ui.emojicon.EmojiconTextView;

public final class ChatItemReviewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final WRTextView bookName;

  @NonNull
  public final EmojiconTextView reviewContent;

  @NonNull
  public final EmojiconTextView reviewSubTitle;

  @NonNull
  public final EmojiconTextView reviewTitle;

  private ChatItemReviewBinding(@NonNull LinearLayout rootView, @NonNull WRTextView bookName,
      @NonNull EmojiconTextView reviewContent, @NonNull EmojiconTextView reviewSubTitle,
      @NonNull EmojiconTextView reviewTitle) {
    this.rootView = rootView;
    this.bookName = bookName;
    this.reviewContent = reviewContent;
    this.reviewSubTitle = reviewSubTitle;
    this.reviewTitle = reviewTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ChatItemReviewBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent and without attaching, so callers add getRoot to a container
    // themselves.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ChatItemReviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent, when given, only supplies layout params here; attaching happens separately, so the
    // returned root stays the layout's own root rather than parent.
    View root = inflater.inflate(R.layout.chat_item_review, parent, false);
    // parent must be non-null when attachToParent is true, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChatItemReviewBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      id = R.id.book_name;
      WRTextView bookName = ViewBindings.findChildViewById(rootView, id);
      if (bookName == null) {
        break missingId;
      }

      id = R.id.review_content;
      EmojiconTextView reviewContent = ViewBindings.findChildViewById(rootView, id);
      if (reviewContent == null) {
        break missingId;
      }

      id = R.id.review_sub_title;
      EmojiconTextView reviewSubTitle = ViewBindings.findChildViewById(rootView, id);
      if (reviewSubTitle == null) {
        break missingId;
      }

      id = R.id.review_title;
      EmojiconTextView reviewTitle = ViewBindings.findChildViewById(rootView, id);
      if (reviewTitle == null) {
        break missingId;
      }

      // Reached only after all four lookups succeed; the LinearLayout cast comes last, so a root
      // of another ViewGroup type fails with ClassCastException.
      return new ChatItemReviewBinding((LinearLayout) rootView, bookName, reviewContent,
          reviewSubTitle, reviewTitle);
    }
    // id still holds the lookup that failed, for example R.id.review_title when the first three
    // views were found and only that one is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
