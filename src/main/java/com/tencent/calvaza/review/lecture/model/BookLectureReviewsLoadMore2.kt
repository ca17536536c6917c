/*
 * Decides how to serve the next page of a book's lecture reviews once the number of stored items
 * is known. With refreshCountToDB 20 and count 20, a background sync starts and the page is read
 * from the database at once. With 5 and count 20, the page is fetched from the network, saved, run
 * through TransformerShareTo, and passed to BookLectureReviewsLoadMoreFlatMap.
 */
package com.tencent.calvaza.review.lecture.model

import com.tencent.calvaza.review.model.ReviewWithExtra
import com.tencent.calvaza.review.model.domain.ReviewListResult
import com.tencent.calvaza.util.WRSchedulers

import rx.Observable
import rx.functions.Func1

import moai.rx.TransformerShareTo

class BookLectureReviewsLoadMore2(internal val service: LectureReviewService,
                                  internal val count: Int,
                                  internal val bookId: String,
                                  internal val userVid: String,
                                  internal val maxIdx: Int,
                                  internal val lectureIdx: Int,
                                  internal val isDownwards: Boolean) : Func1<Int, Observable<List<ReviewWithExtra>>> {
    // enough reviews were stored: sync in the background and read from the database
    override fun call(refreshCountToDB: Int) = if (refreshCountToDB >= count) {
        // The sync runs detached: errors become an empty stream and the subscription is discarded,
        // so the returned observable neither waits for it nor sees its failures.
        service.SyncBookLectureReviewListFromNet(3, bookId, userVid, maxIdx.toLong())
                .subscribeOn(WRSchedulers.background())
                .onErrorResumeNext(SimpleBackgroundSubscribe1(null))
                .subscribe()
        service.getBookLectureReviewListFromDB(bookId, userVid, maxIdx, count)
    } else {
        // A negative lectureIdx is clamped, so -1 becomes 0L. The share key joins userVid, bookId
        // and the direction flag, and a failed fetch turns into an error result.
        service.BookLectureReviewListLoadMore(bookId, userVid, Math.max(0, lectureIdx.toLong()), isDownwards)
                .map(SaveReviewList)
                .onErrorResumeNext(Observable.just<ReviewListResult>(ReviewListResult.createErrorResult()))
                .compose(TransformerShareTo<ReviewListResult>("BookLectureReviewListLoadMore$isDownwards",
                        userVid + bookId + isDownwards))
                .flatMap(BookLectureReviewsLoadMoreFlatMap(this))
    }
}
