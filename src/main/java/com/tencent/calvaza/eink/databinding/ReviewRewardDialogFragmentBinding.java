/*
 * Binds the seven views of the review_reward_dialog_fragment layout, rooted in a FrameLayout,
 * including an amount field, a container for amount options and a button. inflate inflates the
 * layout and passes the root to bind. bind finds each view by id in the order the fields are
 * listed and builds the binding only when all seven exist. A missing view ends bind with a
 * NullPointerException naming its resource entry.
 */
package com.tencent.calvaza.eink.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.qmuiteam.qmui.alpha.QMUIAlphaTextView;
import com.tencent.calvaza.eink.R;
import com.tencent.calvaza.ui.avatar.CircularImageView;
import com.tencent.calvaza.ui.base.WREditText;
import com.tencent.calvaza.ui.emojicon.EmojiconTextView;

public final class ReviewRewardDialogFragmentBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView rewardDialogAccount;

  /**
   * Typed only as a LinearLayout. No views inside it are bound here, so anything it holds is
   * reached through this container.
   */
  @NonNull
  public final LinearLayout rewardDialogAmountOptionsContainer;

  @NonNull
  public final CircularImageView rewardDialogAvatar;

  @NonNull
  public final QMUIAlphaTextView rewardDialogButton;

  @NonNull
  public final WREditText rewardDialogRewardAmount;

  @NonNull
  public final EmojiconTextView rewardDialogTips;

  @NonNull
  public final EmojiconTextView rewardDialogToUser;

  /**
   * Private, so an instance exists only after bind has found all seven views.
   */
  private ReviewRewardDialogFragmentBinding(@NonNull FrameLayout rootView,
      @NonNull TextView rewardDialogAccount,
      @NonNull LinearLayout rewardDialogAmountOptionsContainer,
      @NonNull CircularImageView rewardDialogAvatar,
      @NonNull QMUIAlphaTextView rewardDialogButton,
      @NonNull WREditText rewardDialogRewardAmount, @NonNull EmojiconTextView rewardDialogTips,
      @NonNull EmojiconTextView rewardDialogToUser) {
    this.rootView = rootView;
    this.rewardDialogAccount = rewardDialogAccount;
    this.rewardDialogAmountOptionsContainer = rewardDialogAmountOptionsContainer;
    this.rewardDialogAvatar = rewardDialogAvatar;
    this.rewardDialogButton = rewardDialogButton;
    this.rewardDialogRewardAmount = rewardDialogRewardAmount;
    this.rewardDialogTips = rewardDialogTips;
    this.rewardDialogToUser = rewardDialogToUser;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ReviewRewardDialogFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root gets no layout params from a container and stays
    // detached until the caller adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ReviewRewardDialogFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false here regardless of attachToParent, so the returned view is the layout
    // root and not parent.
    View root = inflater.inflate(R.layout.review_reward_dialog_fragment, parent, false);
    if (attachToParent) {
      // Throws if parent is null while attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ReviewRewardDialogFragmentBinding bind(@NonNull View rootView) {
    // On the first missing view, break out with its id for the error message.
    int id;
    // The check order decides which id is reported. For example, a layout lacking both
    // reward_dialog_tips and reward_dialog_to_user reports only reward_dialog_tips, because it is
    // looked up first.
    missingId: {
      id = R.id.reward_dialog_account;
      TextView rewardDialogAccount = ViewBindings.findChildViewById(rootView, id);
      if (rewardDialogAccount == null) {
        break missingId;
      }

      id = R.id.reward_dialog_amount_options_container;
      LinearLayout rewardDialogAmountOptionsContainer = ViewBindings.findChildViewById(rootView, id);
      if (rewardDialogAmountOptionsContainer == null) {
        break missingId;
      }

      id = R.id.reward_dialog_avatar;
      CircularImageView rewardDialogAvatar = ViewBindings.findChildViewById(rootView, id);
      if (rewardDialogAvatar == null) {
        break missingId;
      }

      id = R.id.reward_dialog_button;
      QMUIAlphaTextView rewardDialogButton = ViewBindings.findChildViewById(rootView, id);
      if (rewardDialogButton == null) {
        break missingId;
      }

      id = R.id.reward_dialog_reward_amount;
      WREditText rewardDialogRewardAmount = ViewBindings.findChildViewById(rootView, id);
      if (rewardDialogRewardAmount == null) {
        break missingId;
      }

      id = R.id.reward_dialog_tips;
      EmojiconTextView rewardDialogTips = ViewBindings.findChildViewById(rootView, id);
      if (rewardDialogTips == null) {
        break missingId;
      }

      id = R.id.reward_dialog_to_user;
      EmojiconTextView rewardDialogToUser = ViewBindings.findChildViewById(rootView, id);
      if (rewardDialogToUser == null) {
        break missingId;
      }

      // The FrameLayout cast runs only after every child lookup has succeeded, so a wrong root
      // type surfaces as ClassCastException rather than as a missing-view error.
      return new ReviewRewardDialogFragmentBinding((FrameLayout) rootView, rewardDialogAccount,
          rewardDialogAmountOptionsContainer, rewardDialogAvatar, rewardDialogButton,
          rewardDialogRewardAmount, rewardDialogTips, rewardDialogToUser);
    }
    // This line is reached only through a break, so id always names a lookup that returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
