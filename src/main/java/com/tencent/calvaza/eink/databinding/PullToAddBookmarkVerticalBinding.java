/*
 * Binds the pull_to_add_bookmark_vertical layout, whose root is a ReaderTopBar. It uses the same
 * three ids as the horizontal bookmark binding, but the arrow and bookmark are typed as
 * ReaderRotateVectorDrawableImageView and the description as a vertical text view. inflate builds
 * the tree unattached, optionally adds it to parent, then calls bind. bind resolves pull_arrow,
 * pull_bookmark and pull_description in that order and throws a NullPointerException naming the
 * first one absent.
 */
package com.tencent.calvaza.eink.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.qmuiteam.qmui.widget.QMUIVerticalTextView;
import com.tencent.calvaza.eink.R;
import com.tencent.calvaza.reader.container.view.ReaderRotateVectorDrawableImageView;
import com.tencent.calvaza.reader.container.view.ReaderTopBar;

public final class PullToAddBookmarkVerticalBinding implements ViewBinding {
  @NonNull
  private final ReaderTopBar rootView;

  /**
   * Declared with a different type from pullArrow in PullToAddBookmarkBinding, so code handling
   * both layouts cannot use the two fields interchangeably.
   */
  @NonNull
  public final ReaderRotateVectorDrawableImageView pullArrow;

  @NonNull
  public final ReaderRotateVectorDrawableImageView pullBookmark;

  @NonNull
  public final QMUIVerticalTextView pullDescription;

  private PullToAddBookmarkVerticalBinding(@NonNull ReaderTopBar rootView,
      @NonNull ReaderRotateVectorDrawableImageView pullArrow,
      @NonNull ReaderRotateVectorDrawableImageView pullBookmark,
      @NonNull QMUIVerticalTextView pullDescription) {
    this.rootView = rootView;
    this.pullArrow = pullArrow;
    this.pullBookmark = pullBookmark;
    this.pullDescription = pullDescription;
  }

  @Override
  @NonNull
  public ReaderTopBar getRoot() {
    return rootView;
  }

  @NonNull
  public static PullToAddBookmarkVerticalBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PullToAddBookmarkVerticalBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Never attaches during inflation. attachToParent true requires a non-null parent, because
    // addView is called on it.
    View root = inflater.inflate(R.layout.pull_to_add_bookmark_vertical, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PullToAddBookmarkVerticalBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be named in the exception.
    int id;
    // id tracks the current lookup so the throw below can name whichever view was absent.
    missingId: {
      id = R.id.pull_arrow;
      // The returned view is cast to this declared type on assignment. A view with this id but of
      // another class therefore throws ClassCastException rather than the missing-view error.
      ReaderRotateVectorDrawableImageView pullArrow = ViewBindings.findChildViewById(rootView, id);
      if (pullArrow == null) {
        break missingId;
      }

      id = R.id.pull_bookmark;
      ReaderRotateVectorDrawableImageView pullBookmark = ViewBindings.findChildViewById(rootView, id);
      if (pullBookmark == null) {
        break missingId;
      }

      id = R.id.pull_description;
      QMUIVerticalTextView pullDescription = ViewBindings.findChildViewById(rootView, id);
      if (pullDescription == null) {
        break missingId;
      }

      // The root is cast after all lookups; a root other than a ReaderTopBar throws
      // ClassCastException here.
      return new PullToAddBookmarkVerticalBinding((ReaderTopBar) rootView, pullArrow, pullBookmark,
          pullDescription);
    }
    // For example, if pull_arrow is absent, no further lookups run and the message names
    // pull_arrow.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
