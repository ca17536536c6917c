/*
 * Holds the nine views of an operator bar with three buttons, comment, praise and repost; each
 * button has a QMUIAlphaLinearLayout container, an icon and a TextView. inflate adds the layout
 * straight into a ViewGroup that the caller supplies, and that ViewGroup becomes the binding's
 * root instead of a new view. bind checks the nine ids in a fixed order. It either returns a
 * binding with every field set or throws on the first id it cannot find.
 */
package com.tencent.calvaza.eink.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.qmuiteam.qmui.alpha.QMUIAlphaLinearLayout;
import com.tencent.calvaza.eink.R;
import com.tencent.calvaza.ui.base.WRStateListImageView;

import java.util.Objects;

public final class ReviewDetailAvarageOperatorBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final QMUIAlphaLinearLayout reviewDetailCommentBtnContainer;

  /**
   * The praise and repost icons are WRStateListImageView, but the comment icon is a plain
   * AppCompatImageView, so code that treats all three icons alike must allow for the different
   * type.
   */
  @NonNull
  public final AppCompatImageView reviewDetailCommentIcon;

  @NonNull
  public final TextView reviewDetailCommentTv;

  @NonNull
  public final QMUIAlphaLinearLayout reviewDetailPraiseBtnContainer;

  @NonNull
  public final WRStateListImageView reviewDetailPraiseImg;

  @NonNull
  public final TextView reviewDetailPraiseTv;

  @NonNull
  public final QMUIAlphaLinearLayout reviewDetailRepostBtnContainer;

  @NonNull
  public final WRStateListImageView reviewDetailRepostImg;

  @NonNull
  public final TextView reviewDetailRepostOperatorTv;

  private ReviewDetailAvarageOperatorBinding(@NonNull View rootView,
      @NonNull QMUIAlphaLinearLayout reviewDetailCommentBtnContainer,
      @NonNull AppCompatImageView reviewDetailCommentIcon,
      @NonNull TextView reviewDetailCommentTv,
      @NonNull QMUIAlphaLinearLayout reviewDetailPraiseBtnContainer,
      @NonNull WRStateListImageView reviewDetailPraiseImg, @NonNull TextView reviewDetailPraiseTv,
      @NonNull QMUIAlphaLinearLayout reviewDetailRepostBtnContainer,
      @NonNull WRStateListImageView reviewDetailRepostImg,
      @NonNull TextView reviewDetailRepostOperatorTv) {
    this.rootView = rootView;
    this.reviewDetailCommentBtnContainer = reviewDetailCommentBtnContainer;
    this.reviewDetailCommentIcon = reviewDetailCommentIcon;
    this.reviewDetailCommentTv = reviewDetailCommentTv;
    this.reviewDetailPraiseBtnContainer = reviewDetailPraiseBtnContainer;
    this.reviewDetailPraiseImg = reviewDetailPraiseImg;
    this.reviewDetailPraiseTv = reviewDetailPraiseTv;
    this.reviewDetailRepostBtnContainer = reviewDetailRepostBtnContainer;
    this.reviewDetailRepostImg = reviewDetailRepostImg;
    this.reviewDetailRepostOperatorTv = reviewDetailRepostOperatorTv;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ReviewDetailAvarageOperatorBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // A parent is mandatory because the layout's views are placed directly into it and it then
    // serves as the root. A null parent fails here with a NullPointerException whose message is
    // "parent".
    Objects.requireNonNull(parent, "parent");
    // The two-argument inflate attaches to the parent because the parent is not null. Every call
    // adds the views again, so inflating twice into the same parent leaves each id present twice
    // inside it.
    inflater.inflate(R.layout.review_detail_avarage_operator, parent);
    // Binds against the parent instead of a separate inflated root. The lookups therefore search
    // everything the parent holds, including any views it contained before this call.
    return bind(parent);
  }

  @NonNull
  public static ReviewDetailAvarageOperatorBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that the first missing view can be reported by name.
    int id;
    missingId: {
      // Lookups run in the order written. For example, if the container and the icon are found but
      // review_detail_comment_tv is absent, the exception names review_detail_comment_tv and no
      // later id is checked.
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
      TextView reviewDetailCommentTv = ViewBindings.findChildViewById(rootView, id);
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
      TextView reviewDetailPraiseTv = ViewBindings.findChildViewById(rootView, id);
      if (reviewDetailPraiseTv == null) {
        break missingId;
      }

      id = R.id.review_detail_repost_btn_container;
      QMUIAlphaLinearLayout reviewDetailRepostBtnContainer = ViewBindings.findChildViewById(rootView, id);
      if (reviewDetailRepostBtnContainer == null) {
        break missingId;
      }

      id = R.id.review_detail_repost_img;
      WRStateListImageView reviewDetailRepostImg = ViewBindings.findChildViewById(rootView, id);
      if (reviewDetailRepostImg == null) {
        break missingId;
      }

      id = R.id.review_detail_repost_operator_tv;
      TextView reviewDetailRepostOperatorTv = ViewBindings.findChildViewById(rootView, id);
      if (reviewDetailRepostOperatorTv == null) {
        break missingId;
      }

      // This line is reached only when all nine lookups returned views, which keeps the @NonNull
      // promise on every public field.
      return new ReviewDetailAvarageOperatorBinding(rootView, reviewDetailCommentBtnContainer,
          reviewDetailCommentIcon, reviewDetailCommentTv, reviewDetailPraiseBtnContainer,
          reviewDetailPraiseImg, reviewDetailPraiseTv, reviewDetailRepostBtnContainer,
          reviewDetailRepostImg, reviewDetailRepostOperatorTv);
    }
    // getResourceName turns the failing numeric id into its full package:type/entry name, so the
    // message is readable. It needs rootView's resources, which are still available at this point.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
