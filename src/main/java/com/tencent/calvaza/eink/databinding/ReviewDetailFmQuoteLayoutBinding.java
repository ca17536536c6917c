/*
 * Gives typed access to the eleven views of a quote block in a review detail. These are a
 * ReviewDetailBookLayout; an fm box with a cover, a title and info text; and a quote header with
 * an avatar, a user name, a tip container and tip text. inflate places the layout into a required
 * parent and binds against that parent, so the binding's root is the caller's ViewGroup. bind
 * walks the ids in a fixed order and builds the binding only when every view is found; otherwise
 * it throws and names the first absent id.
 */
package com.tencent.calvaza.eink.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tencent.calvaza.eink.R;
import com.tencent.calvaza.review.detail.view.ReviewDetailBookLayout;
import com.tencent.calvaza.review.view.ReviewUserActionTextView;
import com.tencent.calvaza.ui.avatar.CircularImageView;
import com.tencent.calvaza.ui.base.WRTextView;
import com.tencent.calvaza.ui.bookcover.BookCoverView;
import com.tencent.calvaza.ui.qqface.WRQQFaceView;

import java.util.Objects;

public final class ReviewDetailFmQuoteLayoutBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final ReviewDetailBookLayout bookLayout;

  @NonNull
  public final LinearLayout fmBox;

  @NonNull
  public final BookCoverView fmCover;

  /**
   * Typed as WRTextView, while the fm title is a WRQQFaceView, so the two text fields are set
   * through different view classes.
   */
  @NonNull
  public final WRTextView fmInfo;

  @NonNull
  public final WRQQFaceView fmTitle;

  @NonNull
  public final CircularImageView reviewQuoteAvatar;

  @NonNull
  public final LinearLayout reviewQuoteAvatarAndNameContainer;

  @NonNull
  public final LinearLayout reviewQuoteContainer;

  @NonNull
  public final FrameLayout reviewQuoteTipContainer;

  @NonNull
  public final TextView reviewQuoteTipTv;

  @NonNull
  public final ReviewUserActionTextView reviewQuoteUserName;

  private ReviewDetailFmQuoteLayoutBinding(@NonNull View rootView,
      @NonNull ReviewDetailBookLayout bookLayout, @NonNull LinearLayout fmBox,
      @NonNull BookCoverView fmCover, @NonNull WRTextView fmInfo, @NonNull WRQQFaceView fmTitle,
      @NonNull CircularImageView reviewQuoteAvatar,
      @NonNull LinearLayout reviewQuoteAvatarAndNameContainer,
      @NonNull LinearLayout reviewQuoteContainer, @NonNull FrameLayout reviewQuoteTipContainer,
      @NonNull TextView reviewQuoteTipTv, @NonNull ReviewUserActionTextView reviewQuoteUserName) {
    this.rootView = rootView;
    this.bookLayout = bookLayout;
    this.fmBox = fmBox;
    this.fmCover = fmCover;
    this.fmInfo = fmInfo;
    this.fmTitle = fmTitle;
    this.reviewQuoteAvatar = reviewQuoteAvatar;
    this.reviewQuoteAvatarAndNameContainer = reviewQuoteAvatarAndNameContainer;
    this.reviewQuoteContainer = reviewQuoteContainer;
    this.reviewQuoteTipContainer = reviewQuoteTipContainer;
    this.reviewQuoteTipTv = reviewQuoteTipTv;
    this.reviewQuoteUserName = reviewQuoteUserName;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ReviewDetailFmQuoteLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // The inflated views have no root of their own here: they are attached to the parent, and the
    // parent is what bind searches and what getRoot returns. A null parent therefore throws at
    // once, with the message "parent".
    Objects.requireNonNull(parent, "parent");
    // Attaches because the parent is not null. Calling this again on the same parent adds a second
    // copy of all eleven views.
    inflater.inflate(R.layout.review_detail_fm_quote_layout, parent);
    return bind(parent);
  }

  @NonNull
  public static ReviewDetailFmQuoteLayoutBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that the first missing view can be reported by name.
    int id;
    missingId: {
      // The order of checks decides which id an error reports. For example, with book_layout
      // present but fm_box and fm_cover both absent, only fm_box is named.
      id = R.id.book_layout;
      ReviewDetailBookLayout bookLayout = ViewBindings.findChildViewById(rootView, id);
      if (bookLayout == null) {
        break missingId;
      }

      id = R.id.fm_box;
      LinearLayout fmBox = ViewBindings.findChildViewById(rootView, id);
      if (fmBox == null) {
        break missingId;
      }

      id = R.id.fm_cover;
      BookCoverView fmCover = ViewBindings.findChildViewById(rootView, id);
      if (fmCover == null) {
        break missingId;
      }

      id = R.id.fm_info;
      WRTextView fmInfo = ViewBindings.findChildViewById(rootView, id);
      if (fmInfo == null) {
        break missingId;
      }

      id = R.id.fm_title;
      WRQQFaceView fmTitle = ViewBindings.findChildViewById(rootView, id);
      if (fmTitle == null) {
        break missingId;
      }

      id = R.id.review_quote_avatar;
      CircularImageView reviewQuoteAvatar = ViewBindings.findChildViewById(rootView, id);
      if (reviewQuoteAvatar == null) {
        break missingId;
      }

      // Container views are required in their own right. Finding review_quote_avatar and
      // review_quote_user_name does not excuse a missing review_quote_avatar_and_name_container.
      id = R.id.review_quote_avatar_and_name_container;
      LinearLayout reviewQuoteAvatarAndNameContainer = ViewBindings.findChildViewById(rootView, id);
      if (reviewQuoteAvatarAndNameContainer == null) {
        break missingId;
      }

      id = R.id.review_quote_container;
      LinearLayout reviewQuoteContainer = ViewBindings.findChildViewById(rootView, id);
      if (reviewQuoteContainer == null) {
        break missingId;
      }

      id = R.id.review_quote_tip_container;
      FrameLayout reviewQuoteTipContainer = ViewBindings.findChildViewById(rootView, id);
      if (reviewQuoteTipContainer == null) {
        break missingId;
      }

      id = R.id.review_quote_tip_tv;
      TextView reviewQuoteTipTv = ViewBindings.findChildViewById(rootView, id);
      if (reviewQuoteTipTv == null) {
        break missingId;
      }

      id = R.id.review_quote_user_name;
      ReviewUserActionTextView reviewQuoteUserName = ViewBindings.findChildViewById(rootView, id);
      if (reviewQuoteUserName == null) {
        break missingId;
      }

      // Runs only after all eleven lookups succeed, so no field of a returned binding is null.
      return new ReviewDetailFmQuoteLayoutBinding(rootView, bookLayout, fmBox, fmCover, fmInfo,
          fmTitle, reviewQuoteAvatar, reviewQuoteAvatarAndNameContainer, reviewQuoteContainer,
          reviewQuoteTipContainer, reviewQuoteTipTv, reviewQuoteUserName);
    }
    // The failing id is resolved to its full package:type/entry name through rootView's resources
    // before the exception is built.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
