/*
 * Shows the book-remind dialog for a lecture, with title and description texts chosen by whether
 * the lecture was free. The base class binds the book, tags and listener, and afterBind then
 * replaces the texts.
 */
package com.tencent.calvaza.lecture.fragment;

import com.tencent.calvaza.book.fragment.BookRemindDialogFragment;
import com.tencent.calvaza.eink.R;
import com.tencent.calvaza.model.domain.Book;

public class LectureRemindFragment extends BookRemindDialogFragment {
  /**
   * The value is fixed by the constructor and read only in afterBind.
   */
  private boolean mIsFree = false;

  public LectureRemindFragment(Book book, boolean free,
                               CharSequence[] tags,
                               OnDialogActionButtonClick listener) {
    super(book, tags, listener);
    mIsFree = free;
  }

  @Override
  protected void afterBind() {
    mBookCoverView.showCenterIcon(1, 3);
    // A free lecture gets the thanks-for-listening and share texts. Otherwise the dialog shows the
    // thanks-for-buying and gift texts.
    if (mIsFree) {
      mTitleTv.setText(R.string.thanks_for_listen);
      mDescTv.setText(R.string.lecture_share_to_friend);
    } else {
      mTitleTv.setText(R.string.pay_thanks_your_buy);
      mDescTv.setText(R.string.lecture_free_gift_to_friend);
    }
  }
}
