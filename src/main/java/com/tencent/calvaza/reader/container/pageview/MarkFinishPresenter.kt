/*
 * Tracks whether a book is finished and whether the user has finished reading it, loads reading
 * progress and share-progress data, and pushes that state into a FinishReadingMarkFinishView.
 * Subclasses supply the book, the tips, the reading check, the mark-finished request and how
 * observables are bound. refreshData reads the book flags and then calls refreshViews, which sets
 * the view state, loads BookExtra when none is cached and re-renders. Assigning markFinishView
 * also runs refreshViews. onViewAppear checks auto-marking at once, or defers it until BookExtra
 * arrives.
 */
package com.tencent.calvaza.reader.container.pageview

import android.util.Log
import com.tencent.calvaza.book.domain.ReaderTips
import com.tencent.calvaza.book.domain.ShareProgressData
import com.tencent.calvaza.bookservice.model.BookService
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.BookExtra
import com.tencent.calvaza.modelComponent.networkDomain.BooleanResult
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.serviceholder.ServiceHolder
import com.tencent.calvaza.util.WRLog
import rx.Observable
import rx.Subscriber
import rx.Subscription
import rx.functions.Action1
import rx.functions.Func1

abstract class MarkFinishPresenter {
    var markFinishView: FinishReadingMarkFinishView? = null
        set(view) {
            field = view
            refreshViews()
        }

    private var mIsFinishReading: Boolean = false
    private var mIsReading: Boolean = false
    private var mIsBookFinished: Boolean = false
    private var mIsNeedAutoMarkFinish: Boolean = false
    protected var mBookExtra: BookExtra? = null
    private var mShareProgressData: ShareProgressData? = null
    private var mCanShowForBonusTips: Boolean = false

    /**
     * Empty string when there is no book.
     */
    val bookId: String
        get() {
            val book = book
            return book?.bookId ?: ""

        }

    abstract val book: Book?

    abstract val readerTips: ReaderTips?

    abstract fun isReading(): Boolean

    abstract fun <T> bindObservable(observable: Observable<T>, subscriber: Subscriber<T>): Subscription?

    abstract fun markReadingFinished(isUserMark: Boolean): Observable<BooleanResult>

    abstract fun <T> bindObservable(observable: Observable<T>, onNext: Action1<T>, onError: Action1<Throwable>? = null): Subscription?

    var onUpdateListener: (() -> Unit)? = null
        private set

    fun setOnUpdateListener(onUpdateListener: (() -> Unit)?) {
        this.onUpdateListener = onUpdateListener
    }


    /**
     * Auto-marks only when reading is not already marked finished, the book is finished and
     * progress is at least 90. A null BookExtra counts as 0. Progress 95 calls
     * doMarkFinish(false); progress 80 does nothing.
     */
    private fun checkAutoMarkFinish() {
        if (mIsFinishReading) {
            return
        }

        if (mIsBookFinished) {
            if (mBookExtra?.progress ?:0 >= 90) {
                doMarkFinish(false)
            }
        }
    }

    private fun getMyProgressInfo() {
        val bookExtra = mBookExtra ?: return
        val book = book ?: return
        val shareProgressData = mShareProgressData
        val progressDataObservable = if (shareProgressData != null)
            Observable.just(shareProgressData)
        else
            ServiceHolder.bookReviewListService().getBookProgressData(book.bookId)
        bindObservable(progressDataObservable, object : Action1<ShareProgressData> {
            override fun call(shareProgressData: ShareProgressData?) {
                if (shareProgressData != null) {
                    shareProgressData.bookExtra = bookExtra
                    mShareProgressData = shareProgressData
                    renderMarkFinish()
                } else {
                    WRLog.log(3, TAG, "showProgressShareDialog no my reading review")
                }
            }
        }) { error ->
            mShareProgressData = null
            WRLog.log(3, TAG, "showProgressShareDialog OnError", error)
        }
    }

    private fun isBookMarkable(): Boolean {
        return mIsBookFinished
    }

    /**
     * True only for a finished book whose reading is not yet marked finished and whose progress is
     * below 90 (null counts as 0).
     */
    private fun canTriggerMarkFinish(): Boolean {
        return !mIsFinishReading && mBookExtra?.progress ?:0 < 90 && isBookMarkable()
    }

    private fun refreshFinishState(isUserMark: Boolean = false) {
        markFinishView?.run {
            setReading(mIsReading)
            // 1 means the book is not finished. 3 means the book is finished but marking can't be
            // triggered, because reading is already finished or progress is 90 or more. 2 means a
            // finished book with progress below 90 that is not yet marked.
            setState(when {
                !mIsBookFinished -> 1
                !canTriggerMarkFinish() && isBookMarkable() -> 3
                else -> 2
            })
        }
        renderMarkFinish()
    }

    private fun refreshReadingState() {
        WRLog.log(3, TAG, "refreshReadingState")
        // Loads data only when no BookExtra is cached. The reading data is fetched first, then the
        // share-progress data, which gets that BookExtra attached. If the second call fails, the
        // error is logged and the BookExtra is still emitted.
        if (mBookExtra == null) {
            val bookService = WRKotlinService.of(BookService::class.java)
            val getProgressInfo = bookService.getMyReadingData(bookId, true).flatMap { bookExtra ->
                ServiceHolder.bookReviewListService().getBookProgressData(bookId).map { shareProgressData ->
                    if (shareProgressData!=null) {
                        mShareProgressData = shareProgressData
                        shareProgressData.bookExtra = bookExtra
                    }
                    bookExtra
                }.onErrorResumeNext(Func1<Throwable, Observable<out BookExtra>> { throwable ->
                    mShareProgressData = null
                    WRLog.log(6, TAG, "Error on getMyReadingReview() : " + throwable)
                    Observable.just<BookExtra>(bookExtra)
                })
            }

            bindObservable(getProgressInfo, object : Action1<BookExtra> {
                override fun call(info: BookExtra?) {
                    if (info != null) {
                        mBookExtra = info
                        renderMarkFinish()
                        // This runs an auto-mark that onViewAppear deferred because BookExtra was
                        // not loaded yet.
                        if (mIsNeedAutoMarkFinish) {
                            checkAutoMarkFinish()
                        }
                    }
                    renderMarkFinish()
                }
            }) { throwable -> WRLog.log(3, TAG, "show ReadingInfo fail", throwable) }
        }
    }

    private fun refreshViews() {
        refreshFinishState()
        refreshReadingState()
        renderMarkFinish()
        // Posted to the view's queue, so the listener runs after the current work has finished.
        markFinishView?.post { onUpdateListener?.invoke()}
    }

    internal fun renderMarkFinish() {
        markFinishView?.run {
            setReadingTime(bookId, mBookExtra?.readingTime?:0, book?.updateTime)
            val shareProgressData = mShareProgressData
            shareProgressData?.run {
                // A zero index is filled from the count, in place on the shared data: a count of 4
                // gives index 5.
                if (finishedBookIndex == 0) {
                    finishedBookIndex = finishedBookCount + 1
                }
            }
            setFinishedBookIndex(shareProgressData?.finishedBookIndex)
        }

    }

    protected open fun doMarkFinish(isUserMark: Boolean) {
        // A user mark updates local state before the request is sent: the flag is set and the
        // count incremented, so the view reflects it at once.
        if (isUserMark) {
            mIsFinishReading = true
            val shareProgressData = mShareProgressData
            shareProgressData?.run{
                finishedBookCount = finishedBookCount + 1
            }
            refreshFinishState(true)
        }

        bindObservable(markReadingFinished(isUserMark), { booleanResult ->
            WRLog.log(Log.ERROR, TAG, "MarkFinish result:" + booleanResult.isSuccess)
            // On success, progress is forced to 100 and the pending auto-mark is cleared. The
            // share-progress data is then fetched again so the rendered index and reading time
            // match the server.
            if (booleanResult.isSuccess) {
                mBookExtra?.progress = 100
                mIsFinishReading = true
                refreshFinishState(isUserMark)
                mIsNeedAutoMarkFinish = false
                bindObservable(ServiceHolder.bookReviewListService().getBookProgressData(bookId), { bookReviewInfo ->
                    if (bookReviewInfo != null) {
                        mShareProgressData = bookReviewInfo
                        bookReviewInfo.bookExtra = mBookExtra
                        renderMarkFinish()
                    }
                    Unit
                }, { throwable ->
                    mShareProgressData = null
                    WRLog.log(Log.ERROR, TAG, "Error on getMyReadingReview(): $throwable")
                })
            }
            Unit
        }) { throwable -> WRLog.log(Log.INFO, TAG, throwable.message) }
    }

    fun markReadingFinished() {
        doMarkFinish(true)
    }

    /**
     * Without BookExtra the check is deferred; refreshReadingState runs it once the data arrives.
     */
    fun onViewAppear() {
        if (mBookExtra != null) {
            checkAutoMarkFinish()
        } else {
            mIsNeedAutoMarkFinish = true
        }
    }

    fun refreshData() {
        // Does nothing without a book.
        val book = book ?: return

        mIsBookFinished = book.finished
        mCanShowForBonusTips = readerTips?.canShowShareReadingTips() ?: false

        // For an unfinished book the reading check runs directly. For a finished book, the reading
        // check and the finished-reading lookup run inside fromCallable, and the views refresh
        // only when that completes.
        if (!mIsBookFinished) {
            mIsReading = isReading()
            WRLog.log(Log.VERBOSE, TAG, "isReading：$mIsReading")
            refreshViews()
        } else {
            bindObservable(Observable.fromCallable {
                mIsReading = isReading()
                val bookService = WRKotlinService.of(BookService::class.java)
                mIsFinishReading = bookService.isBookFinishReading(bookId)
            }, object : Subscriber<Unit>() {
                override fun onCompleted() {
                    refreshViews()
                    WRLog.log(Log.VERBOSE, TAG, "isReading：$mIsReading,isFinishReading:$mIsFinishReading")
                }

                // The error is only logged, so the views are not refreshed in this case.
                override fun onError(e: Throwable) {
                    WRLog.log(Log.ERROR, TAG, "setReaderActionHandler get mIsFinishReading od mIsReading failed", e)
                }

                override fun onNext(ignore: Unit){}
            })
        }
    }

    companion object {
        const val TAG = "MarkFinishPresenter"
    }
}
