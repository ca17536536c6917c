/*
 * Gives typed access to the ten child views of a general quote block in a review detail. These are
 * a ReviewDetailBookLayout, a ComicsThumbsItemView, and a quote section with an avatar, a user
 * name, content and content-title face views, a tip container and tip text. inflate adds the
 * layout into a required parent and binds against that parent, which then serves as the root. bind
 * looks the ids up in a fixed order and either returns a fully filled binding or throws for the
 * first id that is missing.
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
import com.tencent.calvaza.home.view.reviewitem.view.ComicsThumbsItemView;
import com.tencent.calvaza.review.detail.view.ReviewDetailBookLayout;
import com.tencent.calvaza.review.view.ReviewUserActionTextView;
import com.tencent.calvaza.ui.avatar.CircularImageView;
import com.tencent.calvaza.ui.qqface.WRQQFaceView;

import java.util.Objects;

public final class ReviewDetailGeneralQuoteLayoutBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final ReviewDetailBookLayout bookLayout;

  /**
   * bind treats this as mandatory like every other field, so a layout without comics_thumb_view
   * cannot be bound at all.
   */
  @NonNull
  public final ComicsThumbsItemView comicsThumbView;

  @NonNull
  public final CircularImageView reviewQuoteAvatar;

  @NonNull
  public final LinearLayout reviewQuoteAvatarAndNameContainer;

  @NonNull
  public final LinearLayout reviewQuoteContainer;

  @NonNull
  public final WRQQFaceView reviewQuoteContent;

  /**
   * Shares its type with reviewQuoteContent; only the id, review_quote_content_title versus
   * review_quote_content, tells the two fields apart.
   */
  @NonNull
  public final WRQQFaceView reviewQuoteContentTitle;

  @NonNull
  public final FrameLayout reviewQuoteTipContainer;

  @NonNull
  public final TextView reviewQuoteTipTv;

  @NonNull
  public final ReviewUserActionTextView reviewQuoteUserName;

  private ReviewDetailGeneralQuoteLayoutBinding(@NonNull View rootView,
      @NonNull ReviewDetailBookLayout bookLayout, @NonNull ComicsThumbsItemView comicsThumbView,
      @NonNull CircularImageView reviewQuoteAvatar,
      @NonNull LinearLayout reviewQuoteAvatarAndNameContainer,
      @NonNull LinearLayout reviewQuoteContainer, @NonNull WRQQFaceView reviewQuoteContent,
      @NonNull WRQQFaceView reviewQuoteContentTitle, @NonNull FrameLayout reviewQuoteTipContainer,
      @NonNull TextView reviewQuoteTipTv, @NonNull ReviewUserActionTextView reviewQuoteUserName) {
    this.rootView = rootView;
    this.bookLayout = bookLayout;
    this.comicsThumbView = comicsThumbView;
    this.reviewQuoteAvatar = reviewQuoteAvatar;
    this.reviewQuoteAvatarAndNameContainer = reviewQuoteAvatarAndNameContainer;
    this.reviewQuoteContainer = reviewQuoteContainer;
    this.reviewQuoteContent = reviewQuoteContent;
    this.reviewQuoteContentTitle = reviewQuoteContentTitle;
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
  public static ReviewDetailGeneralQuoteLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // The layout has no standalone root in this path, because its views go straight into the
    // parent and the parent becomes the binding root. A null parent throws here with the message
    // "parent".
    Objects.requireNonNull(parent, "parent");
    // Attaches the views to the parent. A second call on the same parent adds a duplicate set of
    // views with the same ids.
    inflater.inflate(R.layout.review_detail_general_quote_layout, parent);
    return bind(parent);
  }

  @NonNull
  public static ReviewDetailGeneralQuoteLayoutBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that the first missing view can be reported by name.
    int id;
    missingId: {
      // The checks run in the order written. For example, if book_layout and comics_thumb_view
      // exist but review_quote_avatar does not, the error names review_quote_avatar even when
      // later views are also missing.
      id = R.id.book_layout;
      ReviewDetailBookLayout bookLayout = ViewBindings.findChildViewById(rootView, id);
      if (bookLayout == null) {
        break missingId;
      }

      id = R.id.comics_thumb_view;
      ComicsThumbsItemView comicsThumbView = ViewBindings.findChildViewById(rootView, id);
      if (comicsThumbView == null) {
        break missingId;
      }

      id = R.id.review_quote_avatar;
      CircularImageView reviewQuoteAvatar = ViewBindings.findChildViewById(rootView, id);
      if (reviewQuoteAvatar == null) {
        break missingId;
      }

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

      // Content and content title are checked separately. A layout that has only one of them fails
      // at the missing one.
      id = R.id.review_quote_content;
      WRQQFaceView reviewQuoteContent = ViewBindings.findChildViewById(rootView, id);
      if (reviewQuoteContent == null) {
        break missingId;
      }

      id = R.id.review_quote_content_title;
      WRQQFaceView reviewQuoteContentTitle = ViewBindings.findChildViewById(rootView, id);
      if (reviewQuoteContentTitle == null) {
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

      // Reached only when all ten lookups found their views, so every public field of the result
      // is set.
      return new ReviewDetailGeneralQuoteLayoutBinding(rootView, bookLayout, comicsThumbView,
          reviewQuoteAvatar, reviewQuoteAvatarAndNameContainer, reviewQuoteContainer,
          reviewQuoteContent, reviewQuoteContentTitle, reviewQuoteTipContainer, reviewQuoteTipTv,
          reviewQuoteUserName);
    }
    // The numeric id of the failed lookup is turned into its package:type/entry name through
    // rootView's resources, so the message identifies the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
