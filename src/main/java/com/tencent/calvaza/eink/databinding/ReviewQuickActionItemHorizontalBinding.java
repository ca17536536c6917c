/*
 * Binds the icon and title views of the review_quick_action_item_horizontal layout, whose root is
 * a QMUIAlphaLinearLayout. Both inflate overloads funnel into bind, which resolves the two
 * children by id in a fixed order and stops at the first one it cannot find.
 */
package com.tencent.calvaza.eink.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.qmuiteam.qmui.alpha.QMUIAlphaLinearLayout;
import com.tencent.calvaza.eink.R;
import com.tencent.calvaza.reader.container.view.QuickActionThemeImageView;
import com.tencent.calvaza.ui.base.WRTextView;

public final class ReviewQuickActionItemHorizontalBinding implements ViewBinding {
  @NonNull
  private final QMUIAlphaLinearLayout rootView;

  @NonNull
  public final QuickActionThemeImageView ivIcon;

  @NonNull
  public final WRTextView tvTitle;

  private ReviewQuickActionItemHorizontalBinding(@NonNull QMUIAlphaLinearLayout rootView,
      @NonNull QuickActionThemeImageView ivIcon, @NonNull WRTextView tvTitle) {
    this.rootView = rootView;
    this.ivIcon = ivIcon;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public QMUIAlphaLinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ReviewQuickActionItemHorizontalBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ReviewQuickActionItemHorizontalBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent, when given, only supplies layout params here. Attachment is done separately, so the
    // root keeps its own identity and is what bind searches.
    View root = inflater.inflate(R.layout.review_quick_action_item_horizontal, parent, false);
    if (attachToParent) {
      // A null parent with attachToParent set to true fails on this call.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ReviewQuickActionItemHorizontalBinding bind(@NonNull View rootView) {
    // On the first missing view, break out with its id for the error message.
    int id;
    missingId: {
      id = R.id.iv_icon;
      // findChildViewById searches the descendants of rootView, so the icon need not be a direct
      // child of the root.
      QuickActionThemeImageView ivIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivIcon == null) {
        break missingId;
      }

      id = R.id.tv_title;
      WRTextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      return new ReviewQuickActionItemHorizontalBinding((QMUIAlphaLinearLayout) rootView, ivIcon,
          tvTitle);
    }
    // If iv_icon is found but tv_title is not, id still holds R.id.tv_title here. The message then
    // names that entry in the package:id/tv_title form that getResourceName returns.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
