/*
 * Binds the views of the review_detail_mp_quote_layout resource to typed, final fields so callers
 * can reach them without looking each one up again. inflate adds the layout's views straight into
 * a given parent and then passes that parent to bind. bind searches below it for ten required
 * children in a fixed order and builds the binding through the private constructor. The first
 * child it cannot find stops the search, and bind throws a NullPointerException naming that
 * resource, so a finished binding never holds a null view. An instance only keeps these references
 * and has no other state.
 */
package com.tencent.calvaza.eink.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tencent.calvaza.eink.R;
import com.tencent.calvaza.review.detail.view.ReviewDetailBookLayout;
import com.tencent.calvaza.review.view.ReviewUserActionTextView;
import com.tencent.calvaza.ui.avatar.CircularImageView;
import com.tencent.calvaza.ui.qqface.WRQQFaceView;

import java.util.Objects;

public final class ReviewDetailMpQuoteLayoutBinding implements ViewBinding {
  /**
   * The view the children were found under; after inflate this is the caller's parent itself, not
   * a view created from the layout.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final ReviewDetailBookLayout bookLayout;

  @NonNull
  public final CircularImageView reviewQuoteAvatar;

  @NonNull
  public final LinearLayout reviewQuoteAvatarAndNameContainer;

  @NonNull
  public final LinearLayout reviewQuoteContainer;

  @NonNull
  public final WRQQFaceView reviewQuoteMpContent;

  @NonNull
  public final ImageView reviewQuoteMpThumb;

  @NonNull
  public final TextView reviewQuoteMpTitle;

  @NonNull
  public final FrameLayout reviewQuoteTipContainer;

  @NonNull
  public final TextView reviewQuoteTipTv;

  @NonNull
  public final ReviewUserActionTextView reviewQuoteUserName;

  /**
   * Private, so bind is the only way to build an instance, and each child argument has already
   * been checked there for null.
   */
  private ReviewDetailMpQuoteLayoutBinding(@NonNull View rootView,
      @NonNull ReviewDetailBookLayout bookLayout, @NonNull CircularImageView reviewQuoteAvatar,
      @NonNull LinearLayout reviewQuoteAvatarAndNameContainer,
      @NonNull LinearLayout reviewQuoteContainer, @NonNull WRQQFaceView reviewQuoteMpContent,
      @NonNull ImageView reviewQuoteMpThumb, @NonNull TextView reviewQuoteMpTitle,
      @NonNull FrameLayout reviewQuoteTipContainer, @NonNull TextView reviewQuoteTipTv,
      @NonNull ReviewUserActionTextView reviewQuoteUserName) {
    this.rootView = rootView;
    this.bookLayout = bookLayout;
    this.reviewQuoteAvatar = reviewQuoteAvatar;
    this.reviewQuoteAvatarAndNameContainer = reviewQuoteAvatarAndNameContainer;
    this.reviewQuoteContainer = reviewQuoteContainer;
    this.reviewQuoteMpContent = reviewQuoteMpContent;
    this.reviewQuoteMpThumb = reviewQuoteMpThumb;
    this.reviewQuoteMpTitle = reviewQuoteMpTitle;
    this.reviewQuoteTipContainer = reviewQuoteTipContainer;
    this.reviewQuoteTipTv = reviewQuoteTipTv;
    this.reviewQuoteUserName = reviewQuoteUserName;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  /**
   * The two-argument inflate call attaches the layout's views to parent, so parent becomes the
   * binding's root and the children are looked up below it. Calling this twice on one parent
   * inflates a second copy of the views into it.
   */
  @NonNull
  public static ReviewDetailMpQuoteLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // Fails with the message "parent" before anything is inflated, because a null parent would
    // leave bind with no view to search.
    Objects.requireNonNull(parent, "parent");
    inflater.inflate(R.layout.review_detail_mp_quote_layout, parent);
    return bind(parent);
  }

  /**
   * Finds each child with ViewBindings.findChildViewById, which searches below rootView and does
   * not match rootView itself. It returns a binding only when all ten children are present. For
   * example, if book_layout is found but review_quote_avatar is not, id still holds
   * R.id.review_quote_avatar at the break, so the error names that resource.
   */
  @NonNull
  public static ReviewDetailMpQuoteLayoutBinding bind(@NonNull View rootView) {
    // On a missing view, break out with its id for the error message.
    int id;
    // Each lookup stores its id before searching, so the code after this block always sees the id
    // that failed. When several views are missing, the order of the lookups decides which one is
    // reported.
    missingId: {
      id = R.id.book_layout;
      ReviewDetailBookLayout bookLayout = ViewBindings.findChildViewById(rootView, id);
      if (bookLayout == null) {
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

      id = R.id.review_quote_mp_content;
      WRQQFaceView reviewQuoteMpContent = ViewBindings.findChildViewById(rootView, id);
      if (reviewQuoteMpContent == null) {
        break missingId;
      }

      id = R.id.review_quote_mp_thumb;
      ImageView reviewQuoteMpThumb = ViewBindings.findChildViewById(rootView, id);
      if (reviewQuoteMpThumb == null) {
        break missingId;
      }

      id = R.id.review_quote_mp_title;
      TextView reviewQuoteMpTitle = ViewBindings.findChildViewById(rootView, id);
      if (reviewQuoteMpTitle == null) {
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

      // Reached only after all ten lookups returned non-null views.
      return new ReviewDetailMpQuoteLayoutBinding(rootView, bookLayout, reviewQuoteAvatar,
          reviewQuoteAvatarAndNameContainer, reviewQuoteContainer, reviewQuoteMpContent,
          reviewQuoteMpThumb, reviewQuoteMpTitle, reviewQuoteTipContainer, reviewQuoteTipTv,
          reviewQuoteUserName);
    }
    // getResourceName turns the failing int id into its readable package:type/entry name for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
