/*
 * Binds four required child views of avatar_with_userinfo_layout, which is inflated straight into
 * a caller-supplied parent instead of under a root of its own. Because of this the parent becomes
 * the binding's root, and unlike layouts with their own root there is no overload that inflates
 * without a parent or leaves the views detached.
 */
package com.tencent.calvaza.eink.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tencent.calvaza.eink.R;
import com.tencent.calvaza.review.view.ReviewUserActionTextView;
import com.tencent.calvaza.ui.avatar.CircularImageView;
import com.tencent.calvaza.ui.emojicon.EmojiconTextView;

import java.util.Objects;

public final class AvatarWithUserinfoLayoutBinding implements ViewBinding {
  /**
   * Holds the parent passed to inflate (or whatever view was given to bind), typed only as View,
   * since the layout contributes no root of its own.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final CircularImageView avatar;

  @NonNull
  public final EmojiconTextView job;

  @NonNull
  public final LinearLayout nameContainer;

  @NonNull
  public final ReviewUserActionTextView userAndActionTextview;

  private AvatarWithUserinfoLayoutBinding(@NonNull View rootView,
      @NonNull CircularImageView avatar, @NonNull EmojiconTextView job,
      @NonNull LinearLayout nameContainer,
      @NonNull ReviewUserActionTextView userAndActionTextview) {
    this.rootView = rootView;
    this.avatar = avatar;
    this.job = job;
    this.nameContainer = nameContainer;
    this.userAndActionTextview = userAndActionTextview;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static AvatarWithUserinfoLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // Fails fast with the message "parent" before anything is inflated, rather than letting the
    // inflater or bind hit the null.
    Objects.requireNonNull(parent, "parent");
    // The two-argument inflate attaches the layout's children to parent. bind then searches
    // parent, so the parent's existing children are also part of the id search.
    inflater.inflate(R.layout.avatar_with_userinfo_layout, parent);
    return bind(parent);
  }

  @NonNull
  public static AvatarWithUserinfoLayoutBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; a missing one breaks out with its id.
    int id;
    missingId: {
      id = R.id.avatar;
      CircularImageView avatar = ViewBindings.findChildViewById(rootView, id);
      if (avatar == null) {
        break missingId;
      }

      id = R.id.job;
      EmojiconTextView job = ViewBindings.findChildViewById(rootView, id);
      if (job == null) {
        break missingId;
      }

      id = R.id.name_container;
      LinearLayout nameContainer = ViewBindings.findChildViewById(rootView, id);
      if (nameContainer == null) {
        break missingId;
      }

      id = R.id.user_and_action_textview;
      ReviewUserActionTextView userAndActionTextview = ViewBindings.findChildViewById(rootView, id);
      if (userAndActionTextview == null) {
        break missingId;
      }

      // No cast is applied to rootView, so any View type the caller supplies is accepted as the
      // root.
      return new AvatarWithUserinfoLayoutBinding(rootView, avatar, job, nameContainer,
          userAndActionTextview);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
