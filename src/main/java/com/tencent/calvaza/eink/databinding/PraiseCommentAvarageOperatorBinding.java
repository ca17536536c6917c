/*
 * Binds the praise_comment_avarage_operator layout, a LinearLayout root with six required
 * children: three whose ids start with review_detail_comment and three with review_detail_praise.
 * inflate creates the tree and calls bind. bind finds all six children by id in a fixed order and
 * either returns a binding holding each of them or throws for the first one missing. Callers reach
 * the views only through the public final fields, and getRoot gives the LinearLayout itself.
 */
package com.tencent.calvaza.eink.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.qmuiteam.qmui.alpha.QMUIAlphaLinearLayout;
import com.tencent.calvaza.eink.R;
import com.tencent.calvaza.ui.base.WRStateListImageView;
import com.tencent.calvaza.ui.typeface.textview.DinMediumTextView;

public final class PraiseCommentAvarageOperatorBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final QMUIAlphaLinearLayout reviewDetailCommentBtnContainer;

  @NonNull
  public final AppCompatImageView reviewDetailCommentIcon;

  @NonNull
  public final DinMediumTextView reviewDetailCommentTv;

  @NonNull
  public final QMUIAlphaLinearLayout reviewDetailPraiseBtnContainer;

  @NonNull
  public final WRStateListImageView reviewDetailPraiseImg;

  @NonNull
  public final DinMediumTextView reviewDetailPraiseTv;

  /**
   * Stores the views exactly as bind found them, with no checks here, so the non-null guarantee on
   * each field rests on bind's lookups.
   */
  private PraiseCommentAvarageOperatorBinding(@NonNull LinearLayout rootView,
      @NonNull QMUIAlphaLinearLayout reviewDetailCommentBtnContainer,
      @NonNull AppCompatImageView reviewDetailCommentIcon,
      @NonNull DinMediumTextView reviewDetailCommentTv,
      @NonNull QMUIAlphaLinearLayout reviewDetailPraiseBtnContainer,
      @NonNull WRStateListImageView reviewDetailPraiseImg,
      @NonNull DinMediumTextView reviewDetailPraiseTv) {
    this.rootView = rootView;
    this.reviewDetailCommentBtnContainer = reviewDetailCommentBtnContainer;
    this.reviewDetailCommentIcon = reviewDetailCommentIcon;
    this.reviewDetailCommentTv = reviewDetailCommentTv;
    this.reviewDetailPraiseBtnContainer = reviewDetailPraiseBtnContainer;
    this.reviewDetailPraiseImg = reviewDetailPraiseImg;
    this.reviewDetailPraiseTv = reviewDetailPraiseTv;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PraiseCommentAvarageOperatorBinding inflate(@NonNull LayoutInflater inflater) {
    // Leaves the root detached; the caller can add it to a parent later or use getRoot directly.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PraiseCommentAvarageOperatorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // False is passed so the inflater returns the layout root rather than the parent; attaching is
    // left to the addView below.
    View root = inflater.inflate(R.layout.praise_comment_avarage_operator, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PraiseCommentAvarageOperatorBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so a missing view can be named in the exception.
    int id;
    missingId: {
      // Lookup order matters only for the error: if both container ids were missing, the message
      // would name review_detail_comment_btn_container, since it is checked first.
      id = R.id.review_detail_comment_btn_container;
      QMUIAlphaLinearLayout reviewDetailCommentBtnContainer = ViewBindings.findChildViewById(rootView, id);
      if (reviewDetailCommentBtnContainer == null) {
        break missingId;
      }

      id = R.id.review_detail_comment_icon;
      AppCompatImageView reviewDetailCommentIcon = ViewBindings.findChildViewById(rootView, id);
      if (reviewDetailCommentIcon == null) {
        break missingId;
      }

      id = R.id.review_detail_comment_tv;
      DinMediumTextView reviewDetailCommentTv = ViewBindings.findChildViewById(rootView, id);
      if (reviewDetailCommentTv == null) {
        break missingId;
      }

      id = R.id.review_detail_praise_btn_container;
      QMUIAlphaLinearLayout reviewDetailPraiseBtnContainer = ViewBindings.findChildViewById(rootView, id);
      if (reviewDetailPraiseBtnContainer == null) {
        break missingId;
      }

      id = R.id.review_detail_praise_img;
      WRStateListImageView reviewDetailPraiseImg = ViewBindings.findChildViewById(rootView, id);
      if (reviewDetailPraiseImg == null) {
        break missingId;
      }

      id = R.id.review_detail_praise_tv;
      DinMediumTextView reviewDetailPraiseTv = ViewBindings.findChildViewById(rootView, id);
      if (reviewDetailPraiseTv == null) {
        break missingId;
      }

      // Reached only when all six lookups returned non-null. The cast to LinearLayout throws
      // ClassCastException if bind is given a root of another type.
      return new PraiseCommentAvarageOperatorBinding((LinearLayout) rootView, reviewDetailCommentBtnContainer, reviewDetailCommentIcon, reviewDetailCommentTv, reviewDetailPraiseBtnContainer, reviewDetailPraiseImg, reviewDetailPraiseTv);
    }
    // Runs only after a break; getResourceName turns the numeric id into a readable
    // package:id/name string for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
