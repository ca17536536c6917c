/*
 * Binds the pull_to_add_bookmark layout, whose root is a ReaderTopBar, to its arrow image,
 * bookmark image and description text. inflate builds the tree without attaching it, adds it to
 * parent when asked, and passes it to bind. bind looks up the three children in order and builds
 * the binding only when all are present; otherwise it throws naming the first missing id.
 */
package com.tencent.calvaza.eink.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tencent.calvaza.eink.R;
import com.tencent.calvaza.reader.container.view.ReaderTopBar;

public final class PullToAddBookmarkBinding implements ViewBinding {
  @NonNull
  private final ReaderTopBar rootView;

  @NonNull
  public final AppCompatImageView pullArrow;

  @NonNull
  public final AppCompatImageView pullBookmark;

  @NonNull
  public final TextView pullDescription;

  private PullToAddBookmarkBinding(@NonNull ReaderTopBar rootView,
      @NonNull AppCompatImageView pullArrow, @NonNull AppCompatImageView pullBookmark,
      @NonNull TextView pullDescription) {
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
  public static PullToAddBookmarkBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PullToAddBookmarkBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false keeps the returned view as the layout root rather than parent. With
    // attachToParent true, parent must be non-null.
    View root = inflater.inflate(R.layout.pull_to_add_bookmark, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PullToAddBookmarkBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be named in the exception.
    int id;
    // Each failed lookup breaks out of this block with id naming the view that was sought.
    missingId: {
      id = R.id.pull_arrow;
      AppCompatImageView pullArrow = ViewBindings.findChildViewById(rootView, id);
      if (pullArrow == null) {
        break missingId;
      }

      id = R.id.pull_bookmark;
      AppCompatImageView pullBookmark = ViewBindings.findChildViewById(rootView, id);
      if (pullBookmark == null) {
        break missingId;
      }

      id = R.id.pull_description;
      TextView pullDescription = ViewBindings.findChildViewById(rootView, id);
      if (pullDescription == null) {
        break missingId;
      }

      // The root is cast only after all three children are found, so a missing child is reported
      // before a wrong root type.
      return new PullToAddBookmarkBinding((ReaderTopBar) rootView, pullArrow, pullBookmark,
          pullDescription);
    }
    // For example, without pull_description the first two lookups pass and the message names
    // pull_description.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
