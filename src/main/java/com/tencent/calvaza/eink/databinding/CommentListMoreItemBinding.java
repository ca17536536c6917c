package com.tencent.calvaza.eink.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tencent.calvaza.eink.R;

/**
 * The type Comment list more item binding.
 */
public final class CommentListMoreItemBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final AppCompatImageView commentListMoreItemIvAnger;

  @NonNull
  public final AppCompatTextView commentListMoreItemTvMsg;

  @NonNull
  public final View commentListMoreItemViewDivider;

  private CommentListMoreItemBinding(@NonNull RelativeLayout rootView,
      @NonNull AppCompatImageView commentListMoreItemIvAnger,
      @NonNull AppCompatTextView commentListMoreItemTvMsg,
      @NonNull View commentListMoreItemViewDivider) {
    this.rootView = rootView;
    this.commentListMoreItemIvAnger = commentListMoreItemIvAnger;
    this.commentListMoreItemTvMsg = commentListMoreItemTvMsg;
    this.commentListMoreItemViewDivider = commentListMoreItemViewDivider;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Inflate comment list more item binding.
   *
   * @param inflater the inflater
   * @return the comment list more item binding
   */
  @NonNull
  public static CommentListMoreItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflate comment list more item binding.
   *
   * @param inflater the inflater
   * @param parent the parent
   * @param attachToParent the attach to parent
   * @return the comment list more item binding
   */
  @NonNull
  public static CommentListMoreItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params here. Attaching, if asked for, happens through addView so
    // the item view is what gets bound.
    View root = inflater.inflate(R.layout.comment_list_more_item, parent, false);
    // Attaching needs a non-null parent, or addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Bind comment list more item binding.
   *
   * @param rootView the root view
   * @return the comment list more item binding
   */
  @NonNull
  public static CommentListMoreItemBinding bind(@NonNull View rootView) {
    // Looks up the icon, the message and the divider in that order. A layout lacking any of them
    // fails here instead of on first use of the field.
    int id;
    missingId: {
      id = R.id.comment_list_more_item_iv_anger;
      AppCompatImageView commentListMoreItemIvAnger = ViewBindings.findChildViewById(rootView, id);
      if (commentListMoreItemIvAnger == null) {
        break missingId;
      }

      id = R.id.comment_list_more_item_tv_msg;
      AppCompatTextView commentListMoreItemTvMsg = ViewBindings.findChildViewById(rootView, id);
      if (commentListMoreItemTvMsg == null) {
        break missingId;
      }

      id = R.id.comment_list_more_item_view_divider;
      // The divider is kept as a plain View, so a view of any type with this id satisfies the
      // lookup.
      View commentListMoreItemViewDivider = ViewBindings.findChildViewById(rootView, id);
      if (commentListMoreItemViewDivider == null) {
        break missingId;
      }

      // The cast throws ClassCastException unless the view given to bind is a RelativeLayout.
      return new CommentListMoreItemBinding((RelativeLayout) rootView, commentListMoreItemIvAnger,
          commentListMoreItemTvMsg, commentListMoreItemViewDivider);
    }
    // id is the first lookup that failed, so later missing views are not reported in the same
    // exception.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
