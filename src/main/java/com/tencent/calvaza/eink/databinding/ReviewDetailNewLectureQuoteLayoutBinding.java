/*
 * Holds typed references to the ten required views of the review_detail_new_lecture_quote_layout
 * resource: a lecture block with cover, title and author, plus the quote's avatar, name and tip
 * views. inflate attaches the layout's views directly to the caller's parent and then calls bind
 * on that same parent, so the parent acts as the binding's root. bind checks each child in turn
 * and creates the binding only once every lookup has succeeded. Otherwise it throws a
 * NullPointerException that names the first id it could not find.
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
import com.tencent.calvaza.review.view.ReviewUserActionTextView;
import com.tencent.calvaza.ui.avatar.CircularImageView;
import com.tencent.calvaza.ui.base.WRTextView;
import com.tencent.calvaza.ui.bookcover.BookCoverView;
import com.tencent.calvaza.ui.qqface.WRQQFaceView;

import java.util.Objects;

public final class ReviewDetailNewLectureQuoteLayoutBinding implements ViewBinding {
  /**
   * Points at the view searched by bind; when built through inflate, this is the parent the layout
   * was inflated into.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final WRTextView lectureAuthor;

  @NonNull
  public final LinearLayout lectureBox;

  @NonNull
  public final BookCoverView lectureCover;

  @NonNull
  public final WRQQFaceView lectureTitle;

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

  /**
   * Only bind calls this, after confirming that each child view exists, so the public fields are
   * never null.
   */
  private ReviewDetailNewLectureQuoteLayoutBinding(@NonNull View rootView,
      @NonNull WRTextView lectureAuthor, @NonNull LinearLayout lectureBox,
      @NonNull BookCoverView lectureCover, @NonNull WRQQFaceView lectureTitle,
      @NonNull CircularImageView reviewQuoteAvatar,
      @NonNull LinearLayout reviewQuoteAvatarAndNameContainer,
      @NonNull LinearLayout reviewQuoteContainer, @NonNull FrameLayout reviewQuoteTipContainer,
      @NonNull TextView reviewQuoteTipTv, @NonNull ReviewUserActionTextView reviewQuoteUserName) {
    this.rootView = rootView;
    this.lectureAuthor = lectureAuthor;
    this.lectureBox = lectureBox;
    this.lectureCover = lectureCover;
    this.lectureTitle = lectureTitle;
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

  /**
   * Uses the attaching two-argument inflate, so the inflated views end up as children of parent
   * and no separate root view is returned. A repeated call on the same parent inflates the views
   * into it again.
   */
  @NonNull
  public static ReviewDetailNewLectureQuoteLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // Rejects a null parent up front with the message "parent", since the views must be attached
    // somewhere for bind to find them.
    Objects.requireNonNull(parent, "parent");
    inflater.inflate(R.layout.review_detail_new_lecture_quote_layout, parent);
    return bind(parent);
  }

  /**
   * The search uses ViewBindings.findChildViewById, which looks only below rootView and skips
   * rootView itself. The lookups run from lecture_author through review_quote_user_name. For
   * example, with lecture_author and lecture_box present but lecture_cover absent, the break
   * leaves id equal to R.id.lecture_cover, and that resource name appears in the exception.
   */
  @NonNull
  public static ReviewDetailNewLectureQuoteLayoutBinding bind(@NonNull View rootView) {
    // On a missing view, break out with its id for the error message.
    int id;
    // Breaking out of this labeled block on a null lookup skips the constructor call and falls
    // through to the error path, with id left at the view that failed.
    missingId: {
      id = R.id.lecture_author;
      WRTextView lectureAuthor = ViewBindings.findChildViewById(rootView, id);
      if (lectureAuthor == null) {
        break missingId;
      }

      id = R.id.lecture_box;
      LinearLayout lectureBox = ViewBindings.findChildViewById(rootView, id);
      if (lectureBox == null) {
        break missingId;
      }

      id = R.id.lecture_cover;
      BookCoverView lectureCover = ViewBindings.findChildViewById(rootView, id);
      if (lectureCover == null) {
        break missingId;
      }

      id = R.id.lecture_title;
      WRQQFaceView lectureTitle = ViewBindings.findChildViewById(rootView, id);
      if (lectureTitle == null) {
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

      // Only reachable when none of the ten lookups broke out of the block.
      return new ReviewDetailNewLectureQuoteLayoutBinding(rootView, lectureAuthor, lectureBox,
          lectureCover, lectureTitle, reviewQuoteAvatar, reviewQuoteAvatarAndNameContainer,
          reviewQuoteContainer, reviewQuoteTipContainer, reviewQuoteTipTv, reviewQuoteUserName);
    }
    // Converts the failing id to its full resource name so the exception text names the view
    // rather than a raw number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
