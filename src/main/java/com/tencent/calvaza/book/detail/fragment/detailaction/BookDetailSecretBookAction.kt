/*
 * Gives book detail types a secretBook() that logs an analytics event and then passes the current
 * book to the inherited secretBook(Book).
 */
package com.tencent.calvaza.book.detail.fragment.detailaction

import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.util.action.BookSecretAction
import com.tencent.calvaza.util.log.osslog.OsslogCollect
import com.tencent.calvaza.util.log.osslog.OsslogDefine

interface BookDetailSecretBookAction: BookDetailBaseData, BookSecretAction {

    fun secretBook() {
        // The flag is read before secretBook(mBook) runs, so a book that is not yet secret logs
        // the Open event and a secret one logs the Close event.
        if (!mBook.secret) {
            OsslogCollect.logReport(OsslogDefine.BookAndDetailClick.BOOKDETAIL_CLICK_SHARE_Open_Secret)
        } else {
            OsslogCollect.logReport(OsslogDefine.BookAndDetailClick.BOOKDETAIL_CLICK_SHARE_Close_Secret)
        }
        secretBook(mBook)
    }

}
