/*
 * Binds the topic book item layout to typed references for a topic image, topic title, book count
 * and three book title lines. inflate requires a parent, inflates the layout into it and binds the
 * parent itself, so the parent becomes the root. bind can also wrap a view that already holds
 * these children. It checks all six in a fixed order and throws on the first one missing.
 */
package com.tencent.calvaza.eink.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tencent.calvaza.eink.R;
import com.tencent.calvaza.ui.base.WRTextView;
import com.tencent.calvaza.ui.base.WRVectorDrawableTextView;

import java.util.Objects;

public final class BookstoreTopicBookItemBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  /**
   * Typed as the vector-drawable text view, so the child with this id must be that class or a
   * subclass for the assignment in bind to succeed.
   */
  @NonNull
  public final WRVectorDrawableTextView topicBookCount;

  @NonNull
  public final WRTextView topicBookTitle0;

  @NonNull
  public final WRTextView topicBookTitle1;

  @NonNull
  public final WRTextView topicBookTitle2;

  @NonNull
  public final ImageView topicImage;

  @NonNull
  public final WRTextView topicTitle;

  private BookstoreTopicBookItemBinding(@NonNull View rootView,
      @NonNull WRVectorDrawableTextView topicBookCount, @NonNull WRTextView topicBookTitle0,
      @NonNull WRTextView topicBookTitle1, @NonNull WRTextView topicBookTitle2,
      @NonNull ImageView topicImage, @NonNull WRTextView topicTitle) {
    this.rootView = rootView;
    this.topicBookCount = topicBookCount;
    this.topicBookTitle0 = topicBookTitle0;
    this.topicBookTitle1 = topicBookTitle1;
    this.topicBookTitle2 = topicBookTitle2;
    this.topicImage = topicImage;
    this.topicTitle = topicTitle;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static BookstoreTopicBookItemBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // Fails immediately on a null parent with the message "parent". Without a parent the layout's
    // views would have nowhere to go, and the binding would have no root.
    Objects.requireNonNull(parent, "parent");
    // With a non-null root this inflate call attaches, so the views become part of parent and the
    // return value can be ignored.
    inflater.inflate(R.layout.bookstore_topic_book_item, parent);
    // The binding's root is the parent, so callers holding getRoot get the same container they
    // passed in.
    return bind(parent);
  }

  @NonNull
  public static BookstoreTopicBookItemBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by its id.
    int id;
    // The three title lines are separate fields checked in order 0, 1, 2. If topic_book_title1 is
    // missing, topic_book_count and title0 pass, then id is left at title1 and the error names it.
    missingId: {
      id = R.id.topic_book_count;
      WRVectorDrawableTextView topicBookCount = ViewBindings.findChildViewById(rootView, id);
      if (topicBookCount == null) {
        break missingId;
      }

      id = R.id.topic_book_title0;
      WRTextView topicBookTitle0 = ViewBindings.findChildViewById(rootView, id);
      if (topicBookTitle0 == null) {
        break missingId;
      }

      id = R.id.topic_book_title1;
      WRTextView topicBookTitle1 = ViewBindings.findChildViewById(rootView, id);
      if (topicBookTitle1 == null) {
        break missingId;
      }

      id = R.id.topic_book_title2;
      WRTextView topicBookTitle2 = ViewBindings.findChildViewById(rootView, id);
      if (topicBookTitle2 == null) {
        break missingId;
      }

      id = R.id.topic_image;
      ImageView topicImage = ViewBindings.findChildViewById(rootView, id);
      if (topicImage == null) {
        break missingId;
      }

      id = R.id.topic_title;
      WRTextView topicTitle = ViewBindings.findChildViewById(rootView, id);
      if (topicTitle == null) {
        break missingId;
      }

      // No cast is applied to rootView, so the binding accepts whatever view type the parent is.
      return new BookstoreTopicBookItemBinding(rootView, topicBookCount, topicBookTitle0,
          topicBookTitle1, topicBookTitle2, topicImage, topicTitle);
    }
    // The message is built only on failure, so getResources is not touched when every lookup
    // succeeds.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
