/*
 * Binds the write-review fragment's view fields to views in the inflated layout and releases them
 * again. The constructor first lets the base binding fill the fields it owns. It then looks up
 * each view by resource id with ButterKnife's Utils.findRequiredViewAsType, which throws an
 * exception naming the field if the id is absent or the view has another type. unbind reverses
 * this: it clears this class's fields, then hands over to the base class, and it may run only once
 * per binding.
 */
package com.tencent.calvaza.review.write.fragment;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.internal.Utils;

import com.qmuiteam.qmui.layout.QMUILinearLayout;
import com.tencent.calvaza.R;
import com.tencent.calvaza.review.write.view.WriteReviewInfoLayout;
import com.tencent.calvaza.ui.WRWriteReviewToolBarActionContainer;
import com.tencent.calvaza.ui.qqface.QQFaceViewPager;
import com.tencent.calvaza.ui.WRRatingBar;
import com.tencent.calvaza.ui.topbar.WRImageButton;

public class WriteReviewWebViewFragment_ViewBinding extends BaseWriteReviewFragment_ViewBinding {
  /**
   * Held only between construction and unbind; null afterwards marks the binding as released.
   */
  private WriteReviewWebViewFragment target;

  @UiThread
  public WriteReviewWebViewFragment_ViewBinding(WriteReviewWebViewFragment target, View source) {
    // The base constructor runs first so the inherited fields are bound before this class's own
    // lookups.
    super(target, source);

    this.target = target;

    target.mMainContainer = Utils.findRequiredViewAsType(source, R.id.main_container, "field 'mMainContainer'", LinearLayout.class);
    target.mRatingContainer = Utils.findRequiredViewAsType(source, R.id.rating_bar_container, "field 'mRatingContainer'", QMUILinearLayout.class);
    target.mRatingBar = Utils.findRequiredViewAsType(source, R.id.rating_bar, "field 'mRatingBar'", WRRatingBar.class);
    target.mInfoLayout = Utils.findRequiredViewAsType(source, R.id.info_layout, "field 'mInfoLayout'", WriteReviewInfoLayout.class);
    target.mToolBarActionContainer = Utils.findRequiredViewAsType(source, R.id.toolbar_container, "field 'mToolBarActionContainer'", WRWriteReviewToolBarActionContainer.class);
    // The choose-book, emoji, backspace, close, style and title buttons all expect WRImageButton,
    // so a layout that uses another view class for any of these ids makes its lookup throw.
    target.mChooseBookBtn = Utils.findRequiredViewAsType(source, R.id.choose_book_btn, "field 'mChooseBookBtn'", com.tencent.calvaza.ui.topbar.WRImageButton.class);
    target.mEmojiIconButton = Utils.findRequiredViewAsType(source, R.id.emoji_icon_btn, "field 'mEmojiIconButton'", com.tencent.calvaza.ui.topbar.WRImageButton.class);
    target.mSendButton = Utils.findRequiredViewAsType(source, R.id.send_btn, "field 'mSendButton'", TextView.class);
    target.mEmojiContainer = Utils.findRequiredViewAsType(source, R.id.emoji_layout, "field 'mEmojiContainer'", LinearLayout.class);
    target.mQqFaceViewPager = Utils.findRequiredViewAsType(source, R.id.qqface_view_pager, "field 'mQqFaceViewPager'", QQFaceViewPager.class);
    target.mContentEditTextWarpper = Utils.findRequiredViewAsType(source, R.id.et_container, "field 'mContentEditTextWarpper'", ViewGroup.class);
    target.mDeleteBtn = Utils.findRequiredViewAsType(source, R.id.backspace_btn, "field 'mDeleteBtn'", com.tencent.calvaza.ui.topbar.WRImageButton.class);
    target.mToolBarCloseBtn = Utils.findRequiredViewAsType(source, R.id.close_btn, "field 'mToolBarCloseBtn'", com.tencent.calvaza.ui.topbar.WRImageButton.class);
    target.mToolBarStyleBtn = Utils.findRequiredViewAsType(source, R.id.style_btn, "field 'mToolBarStyleBtn'", com.tencent.calvaza.ui.topbar.WRImageButton.class);
    target.mToolBarTitleBtn = Utils.findRequiredViewAsType(source, R.id.title_btn, "field 'mToolBarTitleBtn'", com.tencent.calvaza.ui.topbar.WRImageButton.class);
  }

  @Override
  public void unbind() {
    WriteReviewWebViewFragment target = this.target;
    // A second unbind call hits this check and throws IllegalStateException instead of clearing
    // fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mMainContainer = null;
    target.mRatingContainer = null;
    target.mRatingBar = null;
    target.mInfoLayout = null;
    target.mToolBarActionContainer = null;
    target.mChooseBookBtn = null;
    target.mEmojiIconButton = null;
    target.mSendButton = null;
    target.mEmojiContainer = null;
    target.mQqFaceViewPager = null;
    target.mContentEditTextWarpper = null;
    target.mDeleteBtn = null;
    target.mToolBarCloseBtn = null;
    target.mToolBarStyleBtn = null;
    target.mToolBarTitleBtn = null;

    // Called last so the base class clears its own fields after this class has let go of the views
    // it bound.
    super.unbind();
  }
}
