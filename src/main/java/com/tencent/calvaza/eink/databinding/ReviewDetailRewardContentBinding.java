/*
 * Binds the three required views of the review_detail_reward_content resource: the reward
 * entrance, the avatar list and the count text. inflate attaches the layout to a non-null parent
 * and then binds against that parent. bind looks each view up by id and either returns a complete
 * binding or throws a NullPointerException naming the first id it could not find.
 */
package com.tencent.calvaza.eink.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.qmuiteam.qmui.alpha.QMUIAlphaLinearLayout;
import com.tencent.calvaza.eink.R;
import com.tencent.calvaza.ui.avatar.AvatarListView;

import java.util.Objects;

public final class ReviewDetailRewardContentBinding implements ViewBinding {
  /**
   * The parent the layout was inflated into when the binding comes from inflate.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final QMUIAlphaLinearLayout rewardEntrance;

  @NonNull
  public final AvatarListView rewardUsersContainer;

  @NonNull
  public final TextView rewardUsersCount;

  private ReviewDetailRewardContentBinding(@NonNull View rootView,
      @NonNull QMUIAlphaLinearLayout rewardEntrance,
      @NonNull AvatarListView rewardUsersContainer, @NonNull TextView rewardUsersCount) {
    this.rootView = rootView;
    this.rewardEntrance = rewardEntrance;
    this.rewardUsersContainer = rewardUsersContainer;
    this.rewardUsersCount = rewardUsersCount;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  /**
   * Attaches the layout's views to parent, so parent also becomes the binding's root; a null
   * parent fails immediately with the message "parent".
   */
  @NonNull
  public static ReviewDetailRewardContentBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    Objects.requireNonNull(parent, "parent");
    inflater.inflate(R.layout.review_detail_reward_content, parent);
    return bind(parent);
  }

  /**
   * Checks reward_entrance, then reward_users_container, then reward_users_count, all below
   * rootView. If the first is found but the container is not, id holds R.id.reward_users_container
   * when the block is left, and the thrown message names it.
   */
  @NonNull
  public static ReviewDetailRewardContentBinding bind(@NonNull View rootView) {
    // On a missing view, break out with its id for the error message.
    int id;
    missingId: {
      id = R.id.reward_entrance;
      QMUIAlphaLinearLayout rewardEntrance = ViewBindings.findChildViewById(rootView, id);
      if (rewardEntrance == null) {
        break missingId;
      }

      id = R.id.reward_users_container;
      AvatarListView rewardUsersContainer = ViewBindings.findChildViewById(rootView, id);
      if (rewardUsersContainer == null) {
        break missingId;
      }

      id = R.id.reward_users_count;
      TextView rewardUsersCount = ViewBindings.findChildViewById(rootView, id);
      if (rewardUsersCount == null) {
        break missingId;
      }

      // Built only after all three lookups found their views.
      return new ReviewDetailRewardContentBinding(rootView, rewardEntrance, rewardUsersContainer,
          rewardUsersCount);
    }
    // Resolves the failing id to a resource name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
