/*
 * Binds the views of the feed_image_show_layout resource to typed fields. inflate builds the view
 * tree and passes its root to bind. bind finds five required children by id, casts the root to
 * RelativeLayout and throws naming the first id it could not find. The fields are final and set
 * once, so a binding always refers to the tree it was built from.
 */
package com.tencent.calvaza.eink.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tencent.calvaza.eink.R;

public final class FeedImageShowLayoutBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final FrameLayout feedImageShowIv;

  @NonNull
  public final AppCompatImageView feedImageShowIvSingle;

  /**
   * Holds the stub itself; once a ViewStub is inflated it removes itself from the hierarchy, so
   * this field keeps pointing at the detached stub and not at the view that replaces it.
   */
  @NonNull
  public final ViewStub feedImageShowLayoutNinePatch;

  @NonNull
  public final AppCompatTextView feedImageShowTvFormat;

  @NonNull
  public final AppCompatTextView feedImageShowTvLoad;

  private FeedImageShowLayoutBinding(@NonNull RelativeLayout rootView,
      @NonNull FrameLayout feedImageShowIv, @NonNull AppCompatImageView feedImageShowIvSingle,
      @NonNull ViewStub feedImageShowLayoutNinePatch,
      @NonNull AppCompatTextView feedImageShowTvFormat,
      @NonNull AppCompatTextView feedImageShowTvLoad) {
    this.rootView = rootView;
    this.feedImageShowIv = feedImageShowIv;
    this.feedImageShowIvSingle = feedImageShowIvSingle;
    this.feedImageShowLayoutNinePatch = feedImageShowLayoutNinePatch;
    this.feedImageShowTvFormat = feedImageShowTvFormat;
    this.feedImageShowTvLoad = feedImageShowTvLoad;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FeedImageShowLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // With no container, the root gets no parent-derived layout params until the caller adds it
    // somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FeedImageShowLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false makes the inflater return the layout's own root, not parent, for bind to use,
    // while parent still supplies layout params. When attachToParent is true, parent must be
    // non-null because addView is called on it.
    View root = inflater.inflate(R.layout.feed_image_show_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FeedImageShowLayoutBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the first missing view can be reported.
    int id;
    // A failed lookup breaks out of this labelled block and skips the return. id still holds the
    // failed lookup's value for the error path.
    missingId: {
      id = R.id.feed_image_show_iv;
      FrameLayout feedImageShowIv = ViewBindings.findChildViewById(rootView, id);
      if (feedImageShowIv == null) {
        break missingId;
      }

      id = R.id.feed_image_show_iv_single;
      AppCompatImageView feedImageShowIvSingle = ViewBindings.findChildViewById(rootView, id);
      if (feedImageShowIvSingle == null) {
        break missingId;
      }

      id = R.id.feed_image_show_layout_nine_patch;
      ViewStub feedImageShowLayoutNinePatch = ViewBindings.findChildViewById(rootView, id);
      if (feedImageShowLayoutNinePatch == null) {
        break missingId;
      }

      id = R.id.feed_image_show_tv_format;
      AppCompatTextView feedImageShowTvFormat = ViewBindings.findChildViewById(rootView, id);
      if (feedImageShowTvFormat == null) {
        break missingId;
      }

      id = R.id.feed_image_show_tv_load;
      AppCompatTextView feedImageShowTvLoad = ViewBindings.findChildViewById(rootView, id);
      if (feedImageShowTvLoad == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the view given to bind is not a RelativeLayout.
      return new FeedImageShowLayoutBinding((RelativeLayout) rootView, feedImageShowIv,
          feedImageShowIvSingle, feedImageShowLayoutNinePatch, feedImageShowTvFormat,
          feedImageShowTvLoad);
    }
    // getResourceName turns the numeric id back into its package:type/entry name. For example, a
    // missing load label gives a message ending in id/feed_image_show_tv_load.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
