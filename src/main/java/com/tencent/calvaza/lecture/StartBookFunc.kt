/*
 * Runs once the book is loaded. It stores the book and its extra data on the presenter, sets up
 * and binds the audio iterator, and hands the cover, rank-list and hide-loading work to
 * runOnMainThread. It then sets startTime to now and returns the local audio and read progress for
 * the book.
 */
package com.tencent.calvaza.lecture

import com.tencent.calvaza.book.BookService
import com.tencent.calvaza.book.ReportService
import com.tencent.calvaza.model.customizeDomain.ProgressInfo
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.network.WRKotlinService
import kotlin.jvm.internal.Ref
import rx.Observable
import rx.functions.Func1

internal class StartBookFunc(private val presenter: BookLecturePresenter, private val startTime: Ref.LongRef) : Func1<Book, Observable<Pair<ProgressInfo?, ProgressInfo?>>> {
    override fun call(book: Book): Observable<Pair<ProgressInfo?, ProgressInfo?>> {
        presenter.mBook = book
        presenter.mBookExtra = WRKotlinService.of(BookService::class.java).getBookExtra(presenter.bookId)
        presenter.TIME.let {
            System.currentTimeMillis()
        }
        val StartLoadReviewData = startTime.element
        presenter.initAudioIterator(book)
        presenter.bindAudioIterator()
        presenter.runOnMainThread({
            // mBook was assigned at the start of call, before this block was handed off.
            presenter.lectureView.renderBookCoverView(presenter.mBook!!)
            // The extra is looked up again by constructorData.bookId; a null extra passes a null
            // rank list to the view.
            val ranklist = WRKotlinService.of(BookService::class.java).getBookExtra(presenter.constructorData.bookId)
                    ?.ranklist
            presenter.lectureView.renderRankListInfo(ranklist)
            presenter.lectureView.hideLoading()
        }, 0)
        // startTime is a shared reference, so the caller sees this time as the start of the
        // progress load.
        startTime.element = System.currentTimeMillis()
        return WRKotlinService.of(ReportService::class.java).getLocalAudioAndReadProgress(presenter.constructorData.bookId)
    }
}
