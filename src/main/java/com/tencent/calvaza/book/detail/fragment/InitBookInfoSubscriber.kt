/*
 * Renders book detail results for the owning fragment. Each non-null result is stored in the
 * owner. The page renders only if the book's id matches mBookId. After LoadBookInfoFunc marks a
 * book change, a network result also refreshes the dependent sections. Errors are only logged.
 * Once the stream finishes, an invalid book shows the error view.
 */
package com.tencent.calvaza.book.detail.fragment

import com.tencent.calvaza.article.SimpleRenderSubscriber
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.BookExtra
import com.tencent.calvaza.util.WRLog
import com.tencent.calvaza.util.log.osslog.OssSourceFrom
import com.tencent.calvaza.util.log.osslog.OsslogCollect

import moai.rx.ObservableResult

class InitBookInfoSubscriber(private val owner: BookDetailLightReadFragment) : SimpleRenderSubscriber<Pair<out Book, out BookExtra>>() {

    override fun render(data: Pair<out Book, out BookExtra>?, type: ObservableResult.ResultType) {
        data?.run {
            this@InitBookInfoSubscriber.owner.mBook = first
            this@InitBookInfoSubscriber.owner.mBookExtra = second
            // The comparison must come after mBook is assigned. A placeholder or mismatched book
            // leaves mIsBookLoad false and skips all rendering below.
            this@InitBookInfoSubscriber.owner.mIsBookLoad = this@InitBookInfoSubscriber.owner.mBook.bookId == this@InitBookInfoSubscriber.owner.mBookId
            if (this@InitBookInfoSubscriber.owner.mIsBookLoad) {
                this@InitBookInfoSubscriber.owner.renderBookInfo()
                this@InitBookInfoSubscriber.owner.mBookDetailView.renderBookLightView(this@InitBookInfoSubscriber.owner.mBookLightReadList)
                this@InitBookInfoSubscriber.owner.renderReadingInfo()
                this@InitBookInfoSubscriber.owner.mBookDetailView.renderTopBarReadingTodayCount(this@InitBookInfoSubscriber.owner.mReadingCount)
                this@InitBookInfoSubscriber.owner.mBookDetailView.refreshShelfButtonState(this@InitBookInfoSubscriber.owner.isBookInMyShelf)
                OsslogCollect.logNewBookDetailExposure(OssSourceFrom.BookDetail, "", this@InitBookInfoSubscriber.owner.mBook.bookId)
            }
            // Cached or other result types skip these refreshes. Only a network success after the
            // id switch triggers them.
            if (this@InitBookInfoSubscriber.owner.mIsBookChange && type == ObservableResult.ResultType.NETWORK_SUCCESS) {
                this@InitBookInfoSubscriber.owner.mBookDetailView.renderBookFromOuterToNormal()
                this@InitBookInfoSubscriber.owner.refreshLightRead()
                this@InitBookInfoSubscriber.owner.refreshBookRelated()
                this@InitBookInfoSubscriber.owner.refreshBestMarkInfo()
                this@InitBookInfoSubscriber.owner.refreshBookInShelfState()
            }
        }

    }

    override fun renderErrorView() {
        this.owner.mBookDetailView.renderErrorView(this.owner.mBook)
    }

    override fun renderFinished() {
        // This runs after the stream ends, so a null or invalid book that reached no error
        // callback still ends on the error view.
        if (!BookDetailLightReadFragment.isBookInfoValidate(this.owner.mBook)) {
            this.owner.mBookDetailView.renderErrorView(this.owner.mBook)
        }
    }

    override fun onErrorReceive(error: Throwable) {
        WRLog.assertLog(BookDetailLightReadFragment.TAG, error)
    }
}
