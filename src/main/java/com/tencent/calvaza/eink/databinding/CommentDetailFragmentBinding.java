/*
 * Wraps the comment detail screen's RelativeLayout and its bottom bar, list, title and divider.
 * Both inflate overloads inflate the layout unattached and then pass the result to bind. bind
 * looks up each child by id in order and throws on the first one it cannot find.
 */
package com.tencent.calvaza.eink.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tencent.calvaza.eink.R;
import com.tencent.calvaza.ui.bottombar.BottomBar;

public final class CommentDetailFragmentBinding implements ViewBinding {
  /**
   * bind casts the root to RelativeLayout, so the layout's top element must be one or the cast
   * throws.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final BottomBar bottomBar;

  @NonNull
  public final RecyclerView commentDetailRv;

  @NonNull
  public final AppCompatTextView commentDetailTvTitle;

  @NonNull
  public final View commentDetailViewDivider;

  private CommentDetailFragmentBinding(@NonNull RelativeLayout rootView,
      @NonNull BottomBar bottomBar, @NonNull RecyclerView commentDetailRv,
      @NonNull AppCompatTextView commentDetailTvTitle, @NonNull View commentDetailViewDivider) {
    this.rootView = rootView;
    this.bottomBar = bottomBar;
    this.commentDetailRv = commentDetailRv;
    this.commentDetailTvTitle = commentDetailTvTitle;
    this.commentDetailViewDivider = commentDetailViewDivider;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CommentDetailFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflated root gets no layout params from a container and is not attached
    // to one.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CommentDetailFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false lets parent supply layout params without adding the view yet.
    // When attachToParent is true, parent must be non-null for the addView below.
    View root = inflater.inflate(R.layout.comment_detail_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CommentDetailFragmentBinding bind(@NonNull View rootView) {
    // Keeps the last id tried so the failure path can name the missing view.
    int id;
    // Any null lookup jumps to the error path. The four checks run as bottom_bar, list, title,
    // then divider, and the first missing one is reported.
    missingId: {
      id = R.id.bottom_bar;
      BottomBar bottomBar = ViewBindings.findChildViewById(rootView, id);
      if (bottomBar == null) {
        break missingId;
      }

      id = R.id.comment_detail_rv;
      RecyclerView commentDetailRv = ViewBindings.findChildViewById(rootView, id);
      if (commentDetailRv == null) {
        break missingId;
      }

      id = R.id.comment_detail_tv_title;
      AppCompatTextView commentDetailTvTitle = ViewBindings.findChildViewById(rootView, id);
      if (commentDetailTvTitle == null) {
        break missingId;
      }

      id = R.id.comment_detail_view_divider;
      View commentDetailViewDivider = ViewBindings.findChildViewById(rootView, id);
      if (commentDetailViewDivider == null) {
        break missingId;
      }

      return new CommentDetailFragmentBinding((RelativeLayout) rootView, bottomBar, commentDetailRv,
          commentDetailTvTitle, commentDetailViewDivider);
    }
    // The resource name gives the message a readable id instead of the raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
