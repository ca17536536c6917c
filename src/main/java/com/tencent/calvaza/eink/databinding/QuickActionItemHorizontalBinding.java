/*
 * Binds a horizontal quick-action entry, rooted at a LinearLayout, to its icon view and title text
 * view. Both inflate overloads build the tree, attach it only if asked, and pass the inflated root
 * to bind. bind finds the two children in field order and throws a NullPointerException naming the
 * first missing id.
 */
package com.tencent.calvaza.eink.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tencent.calvaza.eink.R;
import com.tencent.calvaza.reader.container.view.QuickActionThemeImageView;
import com.tencent.calvaza.ui.base.WRTextView;

public final class QuickActionItemHorizontalBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final QuickActionThemeImageView ivIcon;

  @NonNull
  public final WRTextView tvTitle;

  private QuickActionItemHorizontalBinding(@NonNull LinearLayout rootView,
      @NonNull QuickActionThemeImageView ivIcon, @NonNull WRTextView tvTitle) {
    this.rootView = rootView;
    this.ivIcon = ivIcon;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static QuickActionItemHorizontalBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout params from a container and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static QuickActionItemHorizontalBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that the parent only supplies layout params, and the flag below
    // decides on attaching; passing true requires a non-null parent because addView is called on
    // it.
    View root = inflater.inflate(R.layout.quick_action_item_horizontal, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static QuickActionItemHorizontalBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // Breaking out skips the return, so the throw reports whichever id was assigned last.
    missingId: {
      id = R.id.iv_icon;
      QuickActionThemeImageView ivIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivIcon == null) {
        break missingId;
      }

      id = R.id.tv_title;
      WRTextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // The cast runs only after both children are found; a root that is not a LinearLayout raises
      // ClassCastException here.
      return new QuickActionItemHorizontalBinding((LinearLayout) rootView, ivIcon, tvTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
