/*
 * Handles the insufficient-balance outcome of a chapter purchase. It logs a debug line under the
 * presenter's TAG and then opens the QR recharge flow. The recharge callback retries buyChapter
 * with the same non-null chapter and flags. The PayOperation argument is ignored, and callers
 * obtain the handler through buyChapterHandleFun.
 */
package com.tencent.calvaza.lecture

import android.util.Log
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.Chapter
import com.tencent.calvaza.pay.model.PayOperation
import com.tencent.calvaza.util.WRLog

private class BookLecturePresenterInitBuyChapterOperationHandler3 internal constructor(private val presenter: BookLecturePresenter, private val book: Book, private val chapter: Chapter, private val playAfterBuy: Boolean, private val userAction: Boolean) : (PayOperation) -> Unit {
    override fun invoke(it: PayOperation) {
        WRLog.log(Log.DEBUG, presenter.TAG, "tts pay book balance not enough")
        // Nothing is retried unless showQRRecharge calls this lambda, for example after the user
        // recharges.
        presenter.showQRRecharge { presenter.buyChapter(book, chapter, playAfterBuy, userAction) }
    }
}

/**
 * The presenter's form: the insufficient-balance handler of a chapter purchase (see the class
 * above).
 */
internal fun buyChapterHandleFun(presenter: BookLecturePresenter, book: Book, chapter: Chapter, playAfterBuy: Boolean, userAction: Boolean): (PayOperation) -> Unit = BookLecturePresenterInitBuyChapterOperationHandler3(presenter, book, chapter, playAfterBuy, userAction)
