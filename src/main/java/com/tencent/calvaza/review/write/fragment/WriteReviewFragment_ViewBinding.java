/*
 * Extends the base write-review binding with the fields specific to WriteReviewFragment. The super
 * constructor binds the shared fields first, and this constructor then binds the rest from the
 * same source view. unbind clears this class's fields and then calls the base unbind, so both
 * halves are released in one call. This binding keeps its own target field, separate from the
 * base's private one.
 */
package com.tencent.calvaza.review.write.fragment;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.internal.Utils;

import com.qmuiteam.qmui.layout.QMUIFrameLayout;
import com.tencent.calvaza.eink.R;
import com.tencent.calvaza.review.write.view.WriteReviewInfoLayout;
import com.tencent.calvaza.ui.RichUIEditText;
import com.tencent.calvaza.ui.qqface.QQFaceViewPager;
import com.tencent.calvaza.ui.WRRatingBar;
import com.tencent.calvaza.ui.topbar.WRImageButton;

public final class WriteReviewFragment_ViewBinding extends BaseWriteReviewFragment_ViewBinding {
  private WriteReviewFragment target;

  @UiThread
  public WriteReviewFragment_ViewBinding(WriteReviewFragment target, View source) {
    // Running super first means the base's three fields are set before any lookup here; a missing
    // view in either set throws before this target is stored.
    super(target, source);
    this.target = target;

    target.mMainContainer = Utils.findRequiredViewAsType(source, R.id.main_container, "field 'mMainContainer'", LinearLayout.class);
    target.mRatingContainer = Utils.findRequiredViewAsType(source, R.id.write_review_rating_container, "field 'mRatingContainer'", QMUIFrameLayout.class);
    target.mRatingBar = Utils.findRequiredViewAsType(source, R.id.write_review_rating_bar, "field 'mRatingBar'", WRRatingBar.class);
    target.mContentEditText = Utils.findRequiredViewAsType(source, R.id.book_review_edittext, "field 'mContentEditText'", RichUIEditText.class);
    target.mInfoLayout = Utils.findRequiredViewAsType(source, R.id.info_box, "field 'mInfoLayout'", WriteReviewInfoLayout.class);
    target.mChooseBookBtn = Utils.findRequiredViewAsType(source, R.id.write_review_toolbar_book, "field 'mChooseBookBtn'", WRImageButton.class);
    target.mEmojiIconButton = Utils.findRequiredViewAsType(source, R.id.write_review_toolbar_emoji, "field 'mEmojiIconButton'", WRImageButton.class);
    target.mSendButton = Utils.findRequiredViewAsType(source, R.id.write_review_toolbar_compose, "field 'mSendButton'", TextView.class);
    // These two ids come from a different R class than the rest, yet they must still resolve to
    // views inside source, or the lookup throws.
    target.mEmojiContainer = Utils.findRequiredViewAsType(source, com.tencent.weread.qr.R.id.emoji_container, "field 'mEmojiContainer'", LinearLayout.class);
    target.mQqFaceViewPager = Utils.findRequiredViewAsType(source, com.tencent.weread.qr.R.id.qqface_viewpager, "field 'mQqFaceViewPager'", QQFaceViewPager.class);
    // This is the same id the base binding uses for mTitleButton, so both fields point to the one
    // toolbar title view.
    target.mToolBarTitle = Utils.findRequiredViewAsType(source, R.id.write_review_toolbar_title, "field 'mToolBarTitle'", WRImageButton.class);
    target.mHideRatingBarBtn = Utils.findRequiredViewAsType(source, R.id.write_review_hide_rating_bar, "field 'mHideRatingBarBtn'", WRImageButton.class);
    target.mDeleteBtn = Utils.findRequiredViewAsType(source, R.id.book_info_delete, "field 'mDeleteBtn'", WRImageButton.class);
    target.mToolBarCloseBtn = Utils.findRequiredViewAsType(source, R.id.write_review_toolbar_close, "field 'mToolBarCloseBtn'", WRImageButton.class);
  }

  @Override
  public void unbind() {
    WriteReviewFragment target = this.target;
    // This class's own target check makes a second unbind throw before super.unbind is reached.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mMainContainer = null;
    target.mRatingContainer = null;
    target.mRatingBar = null;
    target.mContentEditText = null;
    target.mInfoLayout = null;
    target.mChooseBookBtn = null;
    target.mEmojiIconButton = null;
    target.mSendButton = null;
    target.mEmojiContainer = null;
    target.mQqFaceViewPager = null;
    target.mToolBarTitle = null;
    target.mHideRatingBarBtn = null;
    target.mDeleteBtn = null;
    target.mToolBarCloseBtn = null;

    // Clears the base fields and the base's target; without this call the three shared fields
    // would stay referenced after unbind.
    super.unbind();
  }
}
