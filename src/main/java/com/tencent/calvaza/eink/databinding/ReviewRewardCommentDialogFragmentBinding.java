/*
 * Binds the four views of the review_reward_comment_dialog_fragment layout, rooted in a
 * FrameLayout: a button, an avatar, an edit field and a recipient label. inflate creates the tree
 * and hands its root to bind, and bind alone can be used on a tree inflated elsewhere. Lookups run
 * in a fixed order and stop at the first id that is absent, so each call reports at most one
 * missing view.
 */
package com.tencent.calvaza.eink.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.qmuiteam.qmui.alpha.QMUIAlphaTextView;
import com.tencent.calvaza.eink.R;
import com.tencent.calvaza.ui.avatar.CircularImageView;
import com.tencent.calvaza.ui.base.WREditText;
import com.tencent.calvaza.ui.emojicon.EmojiconTextView;

public final class ReviewRewardCommentDialogFragmentBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final QMUIAlphaTextView rewardCommentButton;

  @NonNull
  public final CircularImageView rewardDialogAvatar;

  @NonNull
  public final WREditText rewardDialogComment;

  @NonNull
  public final EmojiconTextView rewardDialogToUser;

  /**
   * Private, so every instance passes through bind and no field can be null.
   */
  private ReviewRewardCommentDialogFragmentBinding(@NonNull FrameLayout rootView,
      @NonNull QMUIAlphaTextView rewardCommentButton,
      @NonNull CircularImageView rewardDialogAvatar, @NonNull WREditText rewardDialogComment,
      @NonNull EmojiconTextView rewardDialogToUser) {
    this.rootView = rootView;
    this.rewardCommentButton = rewardCommentButton;
    this.rewardDialogAvatar = rewardDialogAvatar;
    this.rewardDialogComment = rewardDialogComment;
    this.rewardDialogToUser = rewardDialogToUser;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ReviewRewardCommentDialogFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ReviewRewardCommentDialogFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated detached, even when attachToParent is true, so parent only
    // contributes layout params at this step.
    View root = inflater.inflate(R.layout.review_reward_comment_dialog_fragment, parent, false);
    if (attachToParent) {
      // parent must be non-null on this path; the one-argument overload never takes it.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ReviewRewardCommentDialogFragmentBinding bind(@NonNull View rootView) {
    // On the first missing view, break out with its id for the error message.
    int id;
    // Each failed lookup breaks out of this labeled block with id still set to the view that was
    // missing. The success path returns from inside the block, so code after it runs only on
    // failure.
    missingId: {
      id = R.id.reward_comment_button;
      QMUIAlphaTextView rewardCommentButton = ViewBindings.findChildViewById(rootView, id);
      if (rewardCommentButton == null) {
        break missingId;
      }

      id = R.id.reward_dialog_avatar;
      CircularImageView rewardDialogAvatar = ViewBindings.findChildViewById(rootView, id);
      if (rewardDialogAvatar == null) {
        break missingId;
      }

      id = R.id.reward_dialog_comment;
      WREditText rewardDialogComment = ViewBindings.findChildViewById(rootView, id);
      if (rewardDialogComment == null) {
        break missingId;
      }

      id = R.id.reward_dialog_to_user;
      EmojiconTextView rewardDialogToUser = ViewBindings.findChildViewById(rootView, id);
      if (rewardDialogToUser == null) {
        break missingId;
      }

      // A root that is not a FrameLayout throws ClassCastException here, after all four lookups
      // have succeeded.
      return new ReviewRewardCommentDialogFragmentBinding((FrameLayout) rootView,
          rewardCommentButton, rewardDialogAvatar, rewardDialogComment, rewardDialogToUser);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
