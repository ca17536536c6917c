/*
 * Loads a book's KOL reviews through KOLReviewService, puts them in display order, and pages in
 * older ones. getKOlReviews hands back an Observable that callers must subscribe to themselves.
 * Both the fetch and the sort run on the background scheduler, and results arrive on the Android
 * main thread. loadMoreKOlReviews subscribes by itself and passes each page to the caller's
 * callback.
 */
package com.tencent.calvaza.kolreviewservice.action

import android.util.Log
import com.google.common.base.Optional
import com.google.common.primitives.Ints
import com.tencent.calvaza.kolreviewservice.model.KOLReviewService
import com.tencent.calvaza.model.domain.Review
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.review.model.ReviewWithExtra
import com.tencent.calvaza.scheduler.WRSchedulers
import com.tencent.calvaza.util.WRLog
import rx.Observable
import rx.android.schedulers.AndroidSchedulers

interface KOLReviewsAction {

    /**
     * The result is a new sorted list. Ties on type, chapter and range start are broken by
     * createTime, newest first.
     */
    fun getKOlReviews(bookId: String): Observable<List<ReviewWithExtra>> {
        return WRKotlinService.of(KOLReviewService::class.java).getKOLReviewsFromDB(bookId)
                .map { reviewWithExtras ->
                    reviewWithExtras.sortedWith(Comparator { o1, o2 ->
                        // reviews of type 4 come first, newest first among them
                        if (o1.type == 4 && o2.type != 4) {
                            return@Comparator -1
                        } else if (o1.type != 4 && o2.type == 4) {
                            return@Comparator 1
                        } else if (o1.type == 4 && o2.type == 4) {
                            return@Comparator -o1.createTime.compareTo(o2.createTime)
                        }

                        // compare by position
                        val intOfChapterIdx1: Int? = Ints.tryParse(o1.chapterIdx ?: "")
                        // A null or non-numeric chapterIdx becomes -1, so such reviews sort before
                        // chapter 0. For example, "3" against null gives 3 - (-1) = 4, so the null
                        // one comes first.
                        val chapterIdxOfReview1: Int = Optional.fromNullable(intOfChapterIdx1).or(-1)
                        val intOfChapterIdx2: Int? = Ints.tryParse(o2.chapterIdx ?: "")
                        val chapterIdxOfReview2: Int = Optional.fromNullable(intOfChapterIdx2).or(-1)
                        val compareOfChapter: Int = chapterIdxOfReview1.minus(chapterIdxOfReview2)
                        if (compareOfChapter != 0) return@Comparator compareOfChapter
                        // Within one chapter, reviews are ordered by where their range begins, so
                        // "12-40" comes before "30-35".
                        val compareOfRangeStart: Int = getRangeStart(o1).minus(getRangeStart(o2))
                        if (compareOfRangeStart != 0) return@Comparator compareOfRangeStart

                        // compare by create time
                        return@Comparator -o1.createTime.compareTo(o2.createTime)
                    })
                }
                .subscribeOn(WRSchedulers.background())
                .observeOn(AndroidSchedulers.mainThread())
    }

    fun loadMoreKOlReviews(bookId: String, oldestReview: ReviewWithExtra,
                           onNext: (List<ReviewWithExtra>) -> Unit) {
        // Asks for 20 reviews relative to oldestReview. On error the failure is only logged and
        // onNext is not called, so the caller gets no signal.
        WRKotlinService.of(KOLReviewService::class.java)
                .loadMoreBookTopReviews(bookId, oldestReview, 20)
                .subscribeOn(WRSchedulers.background())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    onNext(it)
                }, {
                    WRLog.log(Log.ERROR, "KOLReviewsAction", "getKOlReviews failed", it)
                })
    }

    /**
     * Reads the number before the first '-' in range. A null range gives 0, and so does
     * non-numeric text: "120-180" gives 120, "x-5" gives 0.
     */
    private fun getRangeStart(review: Review): Int {
        val range = review.range ?: return 0
        val rangeStrings = range.split('-').toTypedArray()
        return if (!rangeStrings.isEmpty()) Optional.fromNullable(Ints.tryParse(rangeStrings[0])).or(0) else 0
    }
}
