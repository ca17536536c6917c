/*
 * Checks each loaded book before rendering and returns false only for null. When the book's id
 * differs from the owner's mBookId, it stamps both sync timestamps and starts a background update.
 * It also sets mIsBookChange and adopts the new id, so InitBookInfoSubscriber later refreshes the
 * page. Promotional books copy their gift fields into the owner's gift event, and two report
 * counters may be logged.
 */
package com.tencent.calvaza.book.detail.fragment

import com.tencent.calvaza.Global.GlobalValue
import com.tencent.calvaza.book.BookHelper
import com.tencent.calvaza.book.model.BookPromote
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.GiftEventInfo
import com.tencent.calvaza.util.WRSchedulers
import com.tencent.calvaza.util.log.osslog.OsslogCollect
import com.tencent.calvaza.util.log.osslog.OsslogDefine

import rx.Observable
import rx.functions.Func1

internal class LoadBookInfoFunc(val owner: BookDetailLightReadFragment): Func1<Book?, Boolean> {
    override fun call(t: Book?): Boolean {
        // A null book returns false before any side effect.
        if (t == null) return false
        if (t.bookId != this.owner.mBookId) {
            GlobalValue.DISCOVER_NEED_SYNC = System.currentTimeMillis()
            GlobalValue.TIME_LINE_MODIFIED_TIME = GlobalValue.DISCOVER_NEED_SYNC
            // This is fire-and-forget. Errors are swapped for an empty stream, so a failed update
            // neither propagates nor blocks this check.
            Observable.fromCallable(UpdateBookCallable(this, t)).subscribeOn(WRSchedulers.background()).onErrorResumeNext(Observable.empty<Unit>()).subscribe()
            this.owner.mIsBookChange = true
            this.owner.mBookId = t.bookId
        }
        if (t is BookPromote) {
            val giftEventInfo = GiftEventInfo()
            giftEventInfo.myzy = t.myzy
            giftEventInfo.myzy_pay = t.myzy_pay
            this.owner.mGiftEvent.giftEventInfo = giftEventInfo
        }
        if (BookHelper.isMPArticleBook(t)) {
            OsslogCollect.logReport(OsslogDefine.LogicError.Click_Mp_Enter_BookDetail)
        }
        if (BookHelper.isArticleBook(this.owner.mBook)) {
            OsslogCollect.logReport(OsslogDefine.DetailArticleBook.ENTER_COUNT)
        }
        return true
    }
}
