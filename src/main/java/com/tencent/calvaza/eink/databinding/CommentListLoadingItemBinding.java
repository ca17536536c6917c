package com.tencent.calvaza.eink.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.qmuiteam.qmui.widget.QMUILoadingView;
import com.tencent.calvaza.eink.R;

/**
 * The type Comment list loading item binding.
 */
public final class CommentListLoadingItemBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final AppCompatTextView commentListLoadingItemTvMsg;

  @NonNull
  public final QMUILoadingView commentListLoadingItemViewLoading;

  private CommentListLoadingItemBinding(@NonNull RelativeLayout rootView,
      @NonNull AppCompatTextView commentListLoadingItemTvMsg,
      @NonNull QMUILoadingView commentListLoadingItemViewLoading) {
    this.rootView = rootView;
    this.commentListLoadingItemTvMsg = commentListLoadingItemTvMsg;
    this.commentListLoadingItemViewLoading = commentListLoadingItemViewLoading;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Inflate comment list loading item binding.
   *
   * @param inflater the inflater
   * @return the comment list loading item binding
   */
  @NonNull
  public static CommentListLoadingItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflate comment list loading item binding.
   *
   * @param inflater the inflater
   * @param parent the parent
   * @param attachToParent the attach to parent
   * @return the comment list loading item binding
   */
  @NonNull
  public static CommentListLoadingItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params here. Attaching, if asked for, happens through addView so
    // the loading item is what gets bound.
    View root = inflater.inflate(R.layout.comment_list_loading_item, parent, false);
    // Attaching needs a non-null parent, or addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Bind comment list loading item binding.
   *
   * @param rootView the root view
   * @return the comment list loading item binding
   */
  @NonNull
  public static CommentListLoadingItemBinding bind(@NonNull View rootView) {
    // The message view is looked up before the loading view. When both are absent, only the
    // message view is named in the exception.
    int id;
    missingId: {
      id = R.id.comment_list_loading_item_tv_msg;
      AppCompatTextView commentListLoadingItemTvMsg = ViewBindings.findChildViewById(rootView, id);
      if (commentListLoadingItemTvMsg == null) {
        break missingId;
      }

      id = R.id.comment_list_loading_item_view_loading;
      QMUILoadingView commentListLoadingItemViewLoading = ViewBindings.findChildViewById(rootView, id);
      if (commentListLoadingItemViewLoading == null) {
        break missingId;
      }

      // The cast throws ClassCastException unless the view given to bind is a RelativeLayout.
      return new CommentListLoadingItemBinding((RelativeLayout) rootView,
          commentListLoadingItemTvMsg, commentListLoadingItemViewLoading);
    }
    // id holds the lookup that failed, so the exception names exactly one missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
