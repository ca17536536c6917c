/*
 * Binds nine_patch_image_cell_layout, whose root is a SquareRelativeLayout containing add, delete
 * and picture image views and a format text view. The inflate overloads inflate the layout, add it
 * to parent only when asked, and hand the root to bind. bind requires all four children and checks
 * them in the order add, delete, picture, format. It throws a NullPointerException naming the
 * first one missing; only when all are found is the root cast and the binding built.
 */
package com.tencent.calvaza.eink.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tencent.calvaza.eink.R;
import com.tencent.calvaza.review.detail.view.SquareRelativeLayout;

public final class NinePatchImageCellLayoutBinding implements ViewBinding {
  @NonNull
  private final SquareRelativeLayout rootView;

  @NonNull
  public final AppCompatImageView ninePatchImageCellIvAdd;

  @NonNull
  public final AppCompatImageView ninePatchImageCellIvDel;

  @NonNull
  public final AppCompatImageView ninePatchImageCellIvPic;

  @NonNull
  public final AppCompatTextView ninePatchImageCellTvFormat;

  private NinePatchImageCellLayoutBinding(@NonNull SquareRelativeLayout rootView,
      @NonNull AppCompatImageView ninePatchImageCellIvAdd,
      @NonNull AppCompatImageView ninePatchImageCellIvDel,
      @NonNull AppCompatImageView ninePatchImageCellIvPic,
      @NonNull AppCompatTextView ninePatchImageCellTvFormat) {
    this.rootView = rootView;
    this.ninePatchImageCellIvAdd = ninePatchImageCellIvAdd;
    this.ninePatchImageCellIvDel = ninePatchImageCellIvDel;
    this.ninePatchImageCellIvPic = ninePatchImageCellIvPic;
    this.ninePatchImageCellTvFormat = ninePatchImageCellTvFormat;
  }

  @Override
  @NonNull
  public SquareRelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NinePatchImageCellLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Convenience overload with no parent and no attachment; the caller places getRoot() itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NinePatchImageCellLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated detached even when parent is given, so parent only influences layout
    // parameters; the explicit addView below does the attaching and needs a non-null parent.
    View root = inflater.inflate(R.layout.nine_patch_image_cell_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NinePatchImageCellLayoutBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // For example, a layout lacking both the delete and picture views passes the add lookup and
    // stops at R.id.nine_patch_image_cell_iv_del, so the picture view is never checked.
    missingId: {
      id = R.id.nine_patch_image_cell_iv_add;
      AppCompatImageView ninePatchImageCellIvAdd = ViewBindings.findChildViewById(rootView, id);
      if (ninePatchImageCellIvAdd == null) {
        break missingId;
      }

      id = R.id.nine_patch_image_cell_iv_del;
      AppCompatImageView ninePatchImageCellIvDel = ViewBindings.findChildViewById(rootView, id);
      if (ninePatchImageCellIvDel == null) {
        break missingId;
      }

      id = R.id.nine_patch_image_cell_iv_pic;
      AppCompatImageView ninePatchImageCellIvPic = ViewBindings.findChildViewById(rootView, id);
      if (ninePatchImageCellIvPic == null) {
        break missingId;
      }

      id = R.id.nine_patch_image_cell_tv_format;
      AppCompatTextView ninePatchImageCellTvFormat = ViewBindings.findChildViewById(rootView, id);
      if (ninePatchImageCellTvFormat == null) {
        break missingId;
      }

      // The cast throws ClassCastException if rootView is some other view type.
      return new NinePatchImageCellLayoutBinding((SquareRelativeLayout) rootView,
          ninePatchImageCellIvAdd, ninePatchImageCellIvDel, ninePatchImageCellIvPic,
          ninePatchImageCellTvFormat);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
