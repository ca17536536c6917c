/*
 * Opens the reader for the current book from the detail page, unless the book is an outer book
 * that has not been paid for.
 */
package com.tencent.calvaza.book.detail.fragment.detailaction

import android.content.Intent
import com.tencent.calvaza.ReaderFragmentActivity
import com.tencent.calvaza.book.BookHelper
import com.tencent.calvaza.book.fragment.BookFrom
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.util.log.osslog.OsslogCollect
import com.tencent.calvaza.util.log.osslog.OsslogDefine

/**
 * 阅读书籍
 */
interface BookDetailReadBookAction : BookDetailBaseData {
    /**
     * 阅读书籍
     *
     * @param enterAnim 进入时的动画
     * @param exitAnim 退出时的动画
     */
    fun readBook(enterAnim: Int = R.anim.slide_in_right, exitAnim: Int = R.anim.slide_out_left){
        // Reading is blocked only when both conditions hold, so a paid outer book or any book that
        // is not outer opens the reader.
        if (!(BookHelper.isOuterBook(mBook, mBookExtra) && !mBook.getPaid())) {
            val intent = ReaderFragmentActivity.createIntentForReadWithFrom(context, mBookId, BookFrom.BookDetail)
            // Started for result with request code 2 on the detail fragment; article books also
            // report that reading has started.
            bookDetailFragment.startActivityForResult(intent, 2)
            if (BookHelper.isArticleBook(mBook)) {
                OsslogCollect.logReport(OsslogDefine.DetailArticleBook.ENTER_READING)
            }
        }
    }
}
