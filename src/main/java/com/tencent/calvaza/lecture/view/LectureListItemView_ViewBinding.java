/*
 * Wires ten views of a lecture list item into its fields by resource id and clears them again on
 * unbind, following the ButterKnife Unbinder contract.
 */
package com.tencent.calvaza.lecture.view;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.qmuiteam.qmui.qqface.QMUIQQFaceView;
import com.tencent.calvaza.eink.R;
import com.tencent.calvaza.ui.WRTextView;

public final class LectureListItemView_ViewBinding implements Unbinder {
  /**
   * Set only between construction and unbind; null afterwards marks the bindings as cleared.
   */
  private LectureListItemView target;

  @UiThread
  public LectureListItemView_ViewBinding(LectureListItemView target) {
    // Uses the item view itself as the root to search, so every id must sit inside the item's own
    // layout.
    this(target, target);
  }

  @UiThread
  public LectureListItemView_ViewBinding(LectureListItemView target, View source) {
    this.target = target;

    // Each lookup throws an exception naming the field when the id is absent or the view has
    // another type, so a layout lacking any of these ids cannot be bound.
    target.mSecondLine = Utils.findRequiredViewAsType(source, R.id.book_lecture_book_info_container, "field 'mSecondLine'", LinearLayout.class);
    target.mFristLine = Utils.findRequiredViewAsType(source, R.id.play_icon_container, "field 'mFristLine'", LinearLayout.class);
    target.mTitleTextView = Utils.findRequiredViewAsType(source, R.id.book_lecture_content_info_title, "field 'mTitleTextView'", QMUIQQFaceView.class);
    target.mAppCompatImageView = Utils.findRequiredViewAsType(source, R.id.play_icon, "field 'mAppCompatImageView'", AppCompatImageView.class);
    target.mInfoTime = Utils.findRequiredViewAsType(source, R.id.book_lecture_book_info_time, "field 'mInfoTime'", WRTextView.class);
    target.mInfoParise = Utils.findRequiredViewAsType(source, R.id.book_lecture_book_info_parise, "field 'mInfoParise'", WRTextView.class);
    target.mInfoComment = Utils.findRequiredViewAsType(source, R.id.book_lecture_book_info_comment, "field 'mInfoComment'", WRTextView.class);
    target.mLastPlayTv = Utils.findRequiredViewAsType(source, R.id.last_play, "field 'mLastPlayTv'", WRTextView.class);
    target.mLastPlayTv2 = Utils.findRequiredViewAsType(source, R.id.last_play2, "field 'mLastPlayTv2'", WRTextView.class);
    target.mLockView = Utils.findRequiredViewAsType(source, R.id.lock_view, "field 'mLockView'", AppCompatImageView.class);
  }

  @Override
  public final void unbind() {
    LectureListItemView target = this.target;
    // A second unbind call throws instead of silently succeeding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Dropping the reference stops this binding from holding the view; the fields below are nulled
    // through the local copy.
    this.target = null;

    // Nulling every bound field releases the child views from the item so they are not kept alive
    // through it.
    target.mSecondLine = null;
    target.mFristLine = null;
    target.mTitleTextView = null;
    target.mAppCompatImageView = null;
    target.mInfoTime = null;
    target.mInfoParise = null;
    target.mInfoComment = null;
    target.mLastPlayTv = null;
    target.mLastPlayTv2 = null;
    target.mLockView = null;
  }
}
