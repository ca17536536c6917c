/*
 * When a lecture is unlocked for this book, fetches the review again and refreshes the presenter's
 * copy of it. In the chain, LectureUnLockFetchCallable loads the review,
 * LectureUnLockNotNullFilter drops a null result, LectureUnLockPrepare calls prepareExtra, and
 * LectureUnLockRefresh applies the result, while errors go to LectureUnLockErrorHandler.
 */
package com.tencent.calvaza.lecture

import android.util.Log

import com.tencent.calvaza.lecture.fragment.LectureConstructorData
import com.tencent.calvaza.util.WRLog

import rx.Observable

class LectureLockWatcherImpl(val presenter: BookLecturePresenter,
                             private val constructorData: LectureConstructorData,
                             val lectureView: BookLectureContract.View) : LectureLockWatcher {
    override fun lectureUnLock(bookId: String, reviewId: String) {
        WRLog.log(Log.INFO, presenter.TAG, "onLectureUnlock: b=${bookId},r=${reviewId}")
        // The event is logged first, so unlocks for other books still show in the log but cause no
        // fetch.
        if (bookId != constructorData.bookId) return
        presenter.bindObservable(Observable.fromCallable(LectureUnLockFetchCallable(reviewId))
                .filter(LectureUnLockNotNullFilter)
                .map(LectureUnLockPrepare),
                LectureUnLockRefresh(this, reviewId),
                LectureUnLockErrorHandler(this))
    }
}
