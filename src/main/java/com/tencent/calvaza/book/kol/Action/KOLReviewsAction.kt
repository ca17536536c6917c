/*
 * Loads a book's KOL reviews from the local store through KOLReviewService, sorts them on the
 * background scheduler, and delivers them on the Android main thread. The order puts type 4
 * reviews first, newest first. Other reviews are ordered by parsed chapter index, then by range
 * start, then newest first. Paging asks for 20 more reviews after a given oldest review, passes
 * them to a callback, and sends failures to KOLReviewsActionErrorHandler.
 */
package com.tencent.calvaza.book.kol.Action

import com.google.common.base.Optional
import com.google.common.primitives.Ints
import com.tencent.calvaza.book.kol.model.KOLReviewService
import com.tencent.calvaza.model.domain.Review
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.review.model.ReviewWithExtra
import com.tencent.calvaza.scheduler.WRSchedulers
import java.util.Comparator
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1

interface KOLReviewsAction {

    /**
     * Sorting happens inside map, so it runs on the background scheduler before results reach the
     * main thread; nothing runs until the caller subscribes.
     */
    fun getKOlReviews(bookId: String): Observable<List<ReviewWithExtra>> {
        return WRKotlinService.of(KOLReviewService::class.java)
                .getKOLReviewsFromDB(bookId)
                .map { list ->
                    list.sortedWith(object : Comparator<ReviewWithExtra> {
                        override fun compare(l: ReviewWithExtra, r: ReviewWithExtra): Int {
                            if (l.type == 4 && r.type != 4) {
                                // type 4 reviews first
                                return -1
                            }
                            if (l.type != 4 && r.type == 4) {
                                return 1
                            }
                            // When both reviews are type 4, negating the comparison puts the later
                            // createTime first.
                            if (l.type == 4 && r.type == 4) {
                                // sort by time, but reverse
                                return -l.createTime.compareTo(r.createTime)
                            }

                            // A null, empty or non-numeric chapterIdx becomes -1, so such reviews
                            // sort before chapter 0; for example, "3" against "x" gives 3 - (-1) =
                            // 4, placing "x" first.
                            val c1Idx = Optional.fromNullable(Ints.tryParse(l.chapterIdx ?: "")).or(-1)
                            val c2Idx = Optional.fromNullable(Ints.tryParse(r.chapterIdx ?: "")).or(-1)
                            if (c1Idx - c2Idx != 0) {
                                return c1Idx - c2Idx
                            }
                            // Reviews in the same chapter are ordered by the numeric start of
                            // their range.
                            val startL = getRangeStart(l)
                            val startR = getRangeStart(r)
                            val rangeDiff = startL - startR
                            if (rangeDiff != 0) {
                                return rangeDiff
                            }
                            // sort by time, but reverse
                            return -l.createTime.compareTo(r.createTime)
                        }
                    })
                }
                .subscribeOn(WRSchedulers.background())
                .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Returns the integer before the first '-', so "120-150" gives 120; a null range or a
     * non-numeric first part gives 0.
     */
    private fun getRangeStart(review: Review): Int {
        if (review.range == null) return 0
        val range = review.range.split('-').toTypedArray()
        var start = 0
        if (!range.isEmpty()) {
            start = Optional.fromNullable(Ints.tryParse(range[0])).or(0)
        }
        return start
    }

    /**
     * Requests up to 20 reviews after oldestReview; onNext runs on the main thread, and errors are
     * only logged.
     */
    fun loadMoreKOlReviews(bookId: String, oldestReview: ReviewWithExtra, onNext: (List<ReviewWithExtra>) -> Unit) {
        WRKotlinService.of(KOLReviewService::class.java)
                .loadMoreBookTopReviews(bookId, oldestReview, 20)
                .subscribeOn(WRSchedulers.background())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Action1 { reviews -> onNext(reviews) }, KOLReviewsActionErrorHandler)
    }
}
