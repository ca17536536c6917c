/*
 * Holds typed references to the views of the write_review_fragment layout: the review text and
 * title editors, the info box, the rating bar with its container and hide button, the secret
 * checkbox and a toolbar with its buttons. inflate builds the tree and passes it to bind. bind
 * looks up fourteen children by id in a fixed order and throws on the first one absent. The root
 * RelativeLayout is exposed both by getRoot and as fromBookWriteReviewPage. All fields are final
 * and filled once in bind, so they keep pointing at the views found then.
 */
package com.tencent.calvaza.eink.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.qmuiteam.qmui.layout.QMUIFrameLayout;
import com.qmuiteam.qmui.layout.QMUILinearLayout;
import com.tencent.calvaza.eink.R;
import com.tencent.calvaza.review.view.SecretCheckbox;
import com.tencent.calvaza.review.write.view.WriteReviewInfoLayout;
import com.tencent.calvaza.ui.RichUIEditText;
import com.tencent.calvaza.ui.base.WREditText;
import com.tencent.calvaza.ui.base.WRTextView;
import com.tencent.calvaza.ui.WRRatingBar;
import com.tencent.calvaza.ui.topbar.WRImageButton;

public final class WriteReviewFragmentBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RichUIEditText bookReviewEdittext;

  @NonNull
  public final WREditText bookReviewTitle;

  /**
   * Same object as rootView. bind takes it by casting the root, not by an id lookup.
   */
  @NonNull
  public final RelativeLayout fromBookWriteReviewPage;

  @NonNull
  public final WriteReviewInfoLayout infoBox;

  @NonNull
  public final LinearLayout mainContainer;

  @NonNull
  public final WRImageButton writeReviewHideRatingBar;

  @NonNull
  public final WRRatingBar writeReviewRatingBar;

  @NonNull
  public final QMUIFrameLayout writeReviewRatingContainer;

  @NonNull
  public final SecretCheckbox writeReviewSecret;

  @NonNull
  public final QMUILinearLayout writeReviewToolbar;

  @NonNull
  public final WRImageButton writeReviewToolbarBook;

  @NonNull
  public final WRImageButton writeReviewToolbarClose;

  @NonNull
  public final WRTextView writeReviewToolbarCompose;

  @NonNull
  public final WRImageButton writeReviewToolbarEmoji;

  @NonNull
  public final WRImageButton writeReviewToolbarTitle;

  /**
   * Private, so bind is the only way to build one. bind passes the root twice: once as rootView
   * and once as fromBookWriteReviewPage.
   */
  private WriteReviewFragmentBinding(@NonNull RelativeLayout rootView,
      @NonNull RichUIEditText bookReviewEdittext, @NonNull WREditText bookReviewTitle,
      @NonNull RelativeLayout fromBookWriteReviewPage, @NonNull WriteReviewInfoLayout infoBox,
      @NonNull LinearLayout mainContainer, @NonNull WRImageButton writeReviewHideRatingBar,
      @NonNull WRRatingBar writeReviewRatingBar,
      @NonNull QMUIFrameLayout writeReviewRatingContainer, @NonNull SecretCheckbox writeReviewSecret,
      @NonNull QMUILinearLayout writeReviewToolbar, @NonNull WRImageButton writeReviewToolbarBook,
      @NonNull WRImageButton writeReviewToolbarClose,
      @NonNull WRTextView writeReviewToolbarCompose,
      @NonNull WRImageButton writeReviewToolbarEmoji,
      @NonNull WRImageButton writeReviewToolbarTitle) {
    this.rootView = rootView;
    this.bookReviewEdittext = bookReviewEdittext;
    this.bookReviewTitle = bookReviewTitle;
    this.fromBookWriteReviewPage = fromBookWriteReviewPage;
    this.infoBox = infoBox;
    this.mainContainer = mainContainer;
    this.writeReviewHideRatingBar = writeReviewHideRatingBar;
    this.writeReviewRatingBar = writeReviewRatingBar;
    this.writeReviewRatingContainer = writeReviewRatingContainer;
    this.writeReviewSecret = writeReviewSecret;
    this.writeReviewToolbar = writeReviewToolbar;
    this.writeReviewToolbarBook = writeReviewToolbarBook;
    this.writeReviewToolbarClose = writeReviewToolbarClose;
    this.writeReviewToolbarCompose = writeReviewToolbarCompose;
    this.writeReviewToolbarEmoji = writeReviewToolbarEmoji;
    this.writeReviewToolbarTitle = writeReviewToolbarTitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Passes a null parent, so nothing is attached and no parent is there to turn the root's XML
   * layout attributes into LayoutParams. The caller must attach the root itself.
   */
  @NonNull
  public static WriteReviewFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WriteReviewFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used here only to build layout params. addView below attaches the root when
    // asked, so attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.write_review_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WriteReviewFragmentBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.book_review_edittext;
      // findChildViewById is generic. A view that has this id but another class fails with
      // ClassCastException at this assignment instead of returning null, and the missing-view
      // message does not cover that case.
      RichUIEditText bookReviewEdittext = ViewBindings.findChildViewById(rootView, id);
      if (bookReviewEdittext == null) {
        break missingId;
      }

      id = R.id.book_review_title;
      WREditText bookReviewTitle = ViewBindings.findChildViewById(rootView, id);
      if (bookReviewTitle == null) {
        break missingId;
      }

      // This cast comes after only two lookups. If both are found, a root that is not a
      // RelativeLayout throws ClassCastException here, before the remaining twelve views are
      // checked. A missing edit text or title is still reported first.
      RelativeLayout fromBookWriteReviewPage = (RelativeLayout) rootView;

      id = R.id.info_box;
      WriteReviewInfoLayout infoBox = ViewBindings.findChildViewById(rootView, id);
      if (infoBox == null) {
        break missingId;
      }

      id = R.id.main_container;
      LinearLayout mainContainer = ViewBindings.findChildViewById(rootView, id);
      if (mainContainer == null) {
        break missingId;
      }

      id = R.id.write_review_hide_rating_bar;
      WRImageButton writeReviewHideRatingBar = ViewBindings.findChildViewById(rootView, id);
      if (writeReviewHideRatingBar == null) {
        break missingId;
      }

      id = R.id.write_review_rating_bar;
      WRRatingBar writeReviewRatingBar = ViewBindings.findChildViewById(rootView, id);
      if (writeReviewRatingBar == null) {
        break missingId;
      }

      id = R.id.write_review_rating_container;
      QMUIFrameLayout writeReviewRatingContainer = ViewBindings.findChildViewById(rootView, id);
      if (writeReviewRatingContainer == null) {
        break missingId;
      }

      id = R.id.write_review_secret;
      SecretCheckbox writeReviewSecret = ViewBindings.findChildViewById(rootView, id);
      if (writeReviewSecret == null) {
        break missingId;
      }

      // The toolbar and each of its five children are required separately. A toolbar found
      // without, for example, its emoji button still fails, and the message names
      // write_review_toolbar_emoji.
      id = R.id.write_review_toolbar;
      QMUILinearLayout writeReviewToolbar = ViewBindings.findChildViewById(rootView, id);
      if (writeReviewToolbar == null) {
        break missingId;
      }

      id = R.id.write_review_toolbar_book;
      WRImageButton writeReviewToolbarBook = ViewBindings.findChildViewById(rootView, id);
      if (writeReviewToolbarBook == null) {
        break missingId;
      }

      id = R.id.write_review_toolbar_close;
      WRImageButton writeReviewToolbarClose = ViewBindings.findChildViewById(rootView, id);
      if (writeReviewToolbarClose == null) {
        break missingId;
      }

      id = R.id.write_review_toolbar_compose;
      WRTextView writeReviewToolbarCompose = ViewBindings.findChildViewById(rootView, id);
      if (writeReviewToolbarCompose == null) {
        break missingId;
      }

      id = R.id.write_review_toolbar_emoji;
      WRImageButton writeReviewToolbarEmoji = ViewBindings.findChildViewById(rootView, id);
      if (writeReviewToolbarEmoji == null) {
        break missingId;
      }

      id = R.id.write_review_toolbar_title;
      WRImageButton writeReviewToolbarTitle = ViewBindings.findChildViewById(rootView, id);
      if (writeReviewToolbarTitle == null) {
        break missingId;
      }

      // rootView is cast a second time here. Both casts give the same object, which is stored in
      // rootView and in fromBookWriteReviewPage.
      return new WriteReviewFragmentBinding((RelativeLayout) rootView, bookReviewEdittext,
          bookReviewTitle, fromBookWriteReviewPage, infoBox, mainContainer,
          writeReviewHideRatingBar, writeReviewRatingBar, writeReviewRatingContainer,
          writeReviewSecret, writeReviewToolbar, writeReviewToolbarBook, writeReviewToolbarClose,
          writeReviewToolbarCompose, writeReviewToolbarEmoji, writeReviewToolbarTitle);
    }
    // id still holds the last id tried. getResourceName turns it into its full package:type/entry
    // name, so a missing close button yields a message ending in id/write_review_toolbar_close.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
