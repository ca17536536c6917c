/*
 * Holds typed references to the views of the write_review_info_con layout. These cover a book
 * block with cover, title, author, content and delete button; a lectureOrFm box; a comics
 * thumbnail view; and a quoted review with avatar, user name, text, thumb and a reviewQuoteMpVideo
 * group. inflate requires a parent, adds the layout's views straight into it and binds the parent
 * itself, so getRoot returns the caller's container rather than a view created by this layout.
 * bind checks twenty-two children in a fixed order and throws naming the first one absent. bind
 * never casts the root, so any View is accepted.
 */
package com.tencent.calvaza.eink.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.qmuiteam.qmui.layout.QMUIConstraintLayout;
import com.qmuiteam.qmui.layout.QMUILinearLayout;
import com.qmuiteam.qmui.widget.QMUIRadiusImageView2;
import com.tencent.calvaza.eink.R;
import com.tencent.calvaza.home.view.reviewitem.view.ComicsThumbsItemView;
import com.tencent.calvaza.review.view.ReviewUserActionTextView;
import com.tencent.calvaza.ui.avatar.CircularImageView;
import com.tencent.calvaza.ui.base.WRTextView;
import com.tencent.calvaza.ui.bookcover.BookCoverView;
import com.tencent.calvaza.ui.qqface.WRQQFaceView;
import com.tencent.calvaza.ui.topbar.WRImageButton;
import com.tencent.calvaza.ui.typeface.textview.SiYuanSongTiTextView;

import java.util.Objects;

public final class WriteReviewInfoConBinding implements ViewBinding {
  /**
   * Either the parent given to inflate or whatever view was passed to bind. It may hold children
   * beyond this layout's views.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final WRQQFaceView bookContent;

  @NonNull
  public final SiYuanSongTiTextView bookInfoAuthor;

  @NonNull
  public final QMUILinearLayout bookInfoContainer;

  @NonNull
  public final BookCoverView bookInfoCover;

  @NonNull
  public final WRImageButton bookInfoDelete;

  @NonNull
  public final SiYuanSongTiTextView bookInfoTitle;

  @NonNull
  public final ComicsThumbsItemView comicsThumbView;

  @NonNull
  public final LinearLayout lectureOrFmBox;

  @NonNull
  public final BookCoverView lectureOrFmCover;

  @NonNull
  public final WRTextView lectureOrFmInfo;

  @NonNull
  public final WRQQFaceView lectureOrFmTitle;

  @NonNull
  public final RelativeLayout reviewContentContainer;

  @NonNull
  public final CircularImageView reviewQuoteAvatar;

  @NonNull
  public final LinearLayout reviewQuoteContainer;

  @NonNull
  public final WRQQFaceView reviewQuoteContent;

  @NonNull
  public final WRQQFaceView reviewQuoteContentTitle;

  @NonNull
  public final QMUIConstraintLayout reviewQuoteMpVideo;

  @NonNull
  public final QMUIRadiusImageView2 reviewQuoteMpVideoCover;

  @NonNull
  public final WRQQFaceView reviewQuoteMpVideoDesc;

  @NonNull
  public final WRQQFaceView reviewQuoteMpVideoTitle;

  @NonNull
  public final ImageView reviewQuoteThumb;

  @NonNull
  public final ReviewUserActionTextView reviewQuoteUserName;

  /**
   * Private. bind is the only caller and passes the views in the same order it looked them up.
   */
  private WriteReviewInfoConBinding(@NonNull View rootView, @NonNull WRQQFaceView bookContent,
      @NonNull SiYuanSongTiTextView bookInfoAuthor, @NonNull QMUILinearLayout bookInfoContainer,
      @NonNull BookCoverView bookInfoCover, @NonNull WRImageButton bookInfoDelete,
      @NonNull SiYuanSongTiTextView bookInfoTitle, @NonNull ComicsThumbsItemView comicsThumbView,
      @NonNull LinearLayout lectureOrFmBox, @NonNull BookCoverView lectureOrFmCover,
      @NonNull WRTextView lectureOrFmInfo, @NonNull WRQQFaceView lectureOrFmTitle,
      @NonNull RelativeLayout reviewContentContainer,
      @NonNull CircularImageView reviewQuoteAvatar, @NonNull LinearLayout reviewQuoteContainer,
      @NonNull WRQQFaceView reviewQuoteContent, @NonNull WRQQFaceView reviewQuoteContentTitle,
      @NonNull QMUIConstraintLayout reviewQuoteMpVideo,
      @NonNull QMUIRadiusImageView2 reviewQuoteMpVideoCover,
      @NonNull WRQQFaceView reviewQuoteMpVideoDesc,
      @NonNull WRQQFaceView reviewQuoteMpVideoTitle, @NonNull ImageView reviewQuoteThumb,
      @NonNull ReviewUserActionTextView reviewQuoteUserName) {
    this.rootView = rootView;
    this.bookContent = bookContent;
    this.bookInfoAuthor = bookInfoAuthor;
    this.bookInfoContainer = bookInfoContainer;
    this.bookInfoCover = bookInfoCover;
    this.bookInfoDelete = bookInfoDelete;
    this.bookInfoTitle = bookInfoTitle;
    this.comicsThumbView = comicsThumbView;
    this.lectureOrFmBox = lectureOrFmBox;
    this.lectureOrFmCover = lectureOrFmCover;
    this.lectureOrFmInfo = lectureOrFmInfo;
    this.lectureOrFmTitle = lectureOrFmTitle;
    this.reviewContentContainer = reviewContentContainer;
    this.reviewQuoteAvatar = reviewQuoteAvatar;
    this.reviewQuoteContainer = reviewQuoteContainer;
    this.reviewQuoteContent = reviewQuoteContent;
    this.reviewQuoteContentTitle = reviewQuoteContentTitle;
    this.reviewQuoteMpVideo = reviewQuoteMpVideo;
    this.reviewQuoteMpVideoCover = reviewQuoteMpVideoCover;
    this.reviewQuoteMpVideoDesc = reviewQuoteMpVideoDesc;
    this.reviewQuoteMpVideoTitle = reviewQuoteMpVideoTitle;
    this.reviewQuoteThumb = reviewQuoteThumb;
    this.reviewQuoteUserName = reviewQuoteUserName;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  /**
   * There is no attachToParent flag because the views are always added to parent, which is why
   * parent may not be null.
   */
  @NonNull
  public static WriteReviewInfoConBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // A null parent fails here with a NullPointerException whose message is parent, before any
    // inflation happens.
    Objects.requireNonNull(parent, "parent");
    // The two-argument inflate with a non-null root attaches the inflated views to parent and
    // returns parent, so the return value is not needed.
    inflater.inflate(R.layout.write_review_info_con, parent);
    // Binding parent means the lookups walk all of its children, including views it held before
    // this layout was added. An earlier child with a matching id is the one found.
    return bind(parent);
  }

  @NonNull
  public static WriteReviewInfoConBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.book_content;
      // If rootView is not a ViewGroup, every lookup returns null, so bind throws here naming
      // book_content, the first id tried.
      WRQQFaceView bookContent = ViewBindings.findChildViewById(rootView, id);
      if (bookContent == null) {
        break missingId;
      }

      id = R.id.book_info_author;
      SiYuanSongTiTextView bookInfoAuthor = ViewBindings.findChildViewById(rootView, id);
      if (bookInfoAuthor == null) {
        break missingId;
      }

      id = R.id.book_info_container;
      QMUILinearLayout bookInfoContainer = ViewBindings.findChildViewById(rootView, id);
      if (bookInfoContainer == null) {
        break missingId;
      }

      id = R.id.book_info_cover;
      BookCoverView bookInfoCover = ViewBindings.findChildViewById(rootView, id);
      if (bookInfoCover == null) {
        break missingId;
      }

      id = R.id.book_info_delete;
      WRImageButton bookInfoDelete = ViewBindings.findChildViewById(rootView, id);
      if (bookInfoDelete == null) {
        break missingId;
      }

      id = R.id.book_info_title;
      SiYuanSongTiTextView bookInfoTitle = ViewBindings.findChildViewById(rootView, id);
      if (bookInfoTitle == null) {
        break missingId;
      }

      id = R.id.comics_thumb_view;
      ComicsThumbsItemView comicsThumbView = ViewBindings.findChildViewById(rootView, id);
      if (comicsThumbView == null) {
        break missingId;
      }

      id = R.id.lecture_or_fm_box;
      LinearLayout lectureOrFmBox = ViewBindings.findChildViewById(rootView, id);
      if (lectureOrFmBox == null) {
        break missingId;
      }

      id = R.id.lecture_or_fm_cover;
      BookCoverView lectureOrFmCover = ViewBindings.findChildViewById(rootView, id);
      if (lectureOrFmCover == null) {
        break missingId;
      }

      id = R.id.lecture_or_fm_info;
      WRTextView lectureOrFmInfo = ViewBindings.findChildViewById(rootView, id);
      if (lectureOrFmInfo == null) {
        break missingId;
      }

      id = R.id.lecture_or_fm_title;
      WRQQFaceView lectureOrFmTitle = ViewBindings.findChildViewById(rootView, id);
      if (lectureOrFmTitle == null) {
        break missingId;
      }

      // The lookups are flat. review_content_container and the views after it are searched from
      // the root, not from inside containers found earlier, so nesting in the layout does not
      // change what is found.
      id = R.id.review_content_container;
      RelativeLayout reviewContentContainer = ViewBindings.findChildViewById(rootView, id);
      if (reviewContentContainer == null) {
        break missingId;
      }

      id = R.id.review_quote_avatar;
      CircularImageView reviewQuoteAvatar = ViewBindings.findChildViewById(rootView, id);
      if (reviewQuoteAvatar == null) {
        break missingId;
      }

      id = R.id.review_quote_container;
      LinearLayout reviewQuoteContainer = ViewBindings.findChildViewById(rootView, id);
      if (reviewQuoteContainer == null) {
        break missingId;
      }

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

      // The video group and its cover, description and title are each required. A layout that has
      // the group but lacks only its cover passes this check and then fails on
      // review_quote_mp_video_cover.
      id = R.id.review_quote_mp_video;
      QMUIConstraintLayout reviewQuoteMpVideo = ViewBindings.findChildViewById(rootView, id);
      if (reviewQuoteMpVideo == null) {
        break missingId;
      }

      id = R.id.review_quote_mp_video_cover;
      // A view found under this id must be a QMUIRadiusImageView2. Any other class throws
      // ClassCastException at this assignment rather than the missing-view exception.
      QMUIRadiusImageView2 reviewQuoteMpVideoCover = ViewBindings.findChildViewById(rootView, id);
      if (reviewQuoteMpVideoCover == null) {
        break missingId;
      }

      id = R.id.review_quote_mp_video_desc;
      WRQQFaceView reviewQuoteMpVideoDesc = ViewBindings.findChildViewById(rootView, id);
      if (reviewQuoteMpVideoDesc == null) {
        break missingId;
      }

      id = R.id.review_quote_mp_video_title;
      WRQQFaceView reviewQuoteMpVideoTitle = ViewBindings.findChildViewById(rootView, id);
      if (reviewQuoteMpVideoTitle == null) {
        break missingId;
      }

      id = R.id.review_quote_thumb;
      ImageView reviewQuoteThumb = ViewBindings.findChildViewById(rootView, id);
      if (reviewQuoteThumb == null) {
        break missingId;
      }

      id = R.id.review_quote_user_name;
      ReviewUserActionTextView reviewQuoteUserName = ViewBindings.findChildViewById(rootView, id);
      if (reviewQuoteUserName == null) {
        break missingId;
      }

      // The root is passed on as a plain View without a cast, so bind works for any container, not
      // only the one inflate used.
      return new WriteReviewInfoConBinding(rootView, bookContent, bookInfoAuthor, bookInfoContainer,
          bookInfoCover, bookInfoDelete, bookInfoTitle, comicsThumbView, lectureOrFmBox,
          lectureOrFmCover, lectureOrFmInfo, lectureOrFmTitle, reviewContentContainer,
          reviewQuoteAvatar, reviewQuoteContainer, reviewQuoteContent, reviewQuoteContentTitle,
          reviewQuoteMpVideo, reviewQuoteMpVideoCover, reviewQuoteMpVideoDesc,
          reviewQuoteMpVideoTitle, reviewQuoteThumb, reviewQuoteUserName);
    }
    // Turns the id of the failed lookup into its resource name for the message. With twenty-two
    // lookups this shows which one failed: if only the thumb image is absent, the message ends in
    // id/review_quote_thumb.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
