/*
 * Reacts to book, chapter, unlock and member-card sync events by marking the presenter's current
 * chapter as paid and redrawing its buy button through lectureView. onChapterGet and
 * onSyncMemberCardInReader ignore events whose bookId differs from constructorData.bookId, while
 * onChapterUnlock matches on chapterUid alone. The member-card sync request is handed to
 * presenter.bindObservable together with a MemberCardSyncRenderAction that redraws the button once
 * the sync completes.
 */
package com.tencent.calvaza.lecture

import android.util.Log

import com.tencent.calvaza.book.BookHelper
import com.tencent.calvaza.book.watcher.BookChapterGetWatcher
import com.tencent.calvaza.lecture.fragment.LectureConstructorData
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.pay.model.PayService
import com.tencent.calvaza.util.WRLog

import rx.Observable

class BookChapterGetWatcherImpl(val presenter: BookLecturePresenter,
                                private val constructorData: LectureConstructorData, val lectureView: BookLectureContract.View) : BookChapterGetWatcher {
    override fun onBookGet(bookId: String) {
        WRLog.log(Log.DEBUG, presenter.TAG, "get book, bookId: $bookId")
    }

    override fun onChapterGet(bookId: String, chapterUids: IntArray): Unit {
        // Stops early for another book, or when BookHelper.isSupportMemberShip returns true for
        // the presenter's book.
        if (constructorData.bookId != bookId || BookHelper.isSupportMemberShip(presenter.mBook)) {
            return
        }
        val currentChapter = presenter.currentChapter
        // With no current chapter the uid becomes -1, so a list containing -1 passes the check,
        // but chapter2 is then null and nothing is drawn.
        val chapterUid = currentChapter?.chapterUid ?: -1
        if (chapterUids.contains(chapterUid)) {
            val currentChapter = presenter.currentChapter
            WRLog.log(Log.DEBUG, presenter.TAG, "on chapter get, bookId: " + bookId + ", chapterUid: " + (currentChapter?.chapterUid ?: -1))
            val chapter2 = presenter.currentChapter
            // The paid check means the button is drawn only the first time the chapter becomes
            // paid, and mBook must be non-null at that point.
            if (chapter2 != null && !chapter2.paid) {
                chapter2.paid = true
                lectureView.renderBuyInfoButton(chapter2, presenter.mBook!!)
            }
        }
    }

    override fun onChapterUnlock(bookId: String, chapterUid: Int) {
        WRLog.log(Log.DEBUG, presenter.TAG, "unlock chapter, bookId: " + bookId + ", chapterUid: " + chapterUid)
        val currentChapter = presenter.currentChapter
        // Only the uid is compared here, so an unlock with the same chapterUid from any bookId
        // still marks the current chapter as paid.
        if (currentChapter != null && !currentChapter.paid && currentChapter.chapterUid == chapterUid) {
            currentChapter.paid = true
            lectureView.renderBuyInfoButton(currentChapter, presenter.mBook!!)
        }
    }

    override fun onSyncMemberCardInReader(bookId: String) {

        if (constructorData.bookId != bookId) return
        val currentChapter = presenter.currentChapter
        if (currentChapter != null) {
            // onErrorResumeNext swaps a failed sync for an empty stream, so a failure ends quietly
            // and the button is not redrawn.
            presenter.bindObservable(WRKotlinService.of(PayService::class.java).syncMemberCardSummary("reader", 1)
                    .onErrorResumeNext(Observable.empty()),
                    MemberCardSyncRenderAction(currentChapter, this)
            )
        }
    }
}
