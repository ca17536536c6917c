package com.tencent.calvaza.kolreviewservice.model

import android.database.Cursor
import com.tencent.calvaza.model.domain.User
import com.tencent.calvaza.review.domain.ReviewListResult
import com.tencent.calvaza.review.model.ReviewWithExtra
import rx.Observable

interface KOLReviewServiceInterface {
    @Throws(CloneNotSupportedException::class)
    fun getChapterKOLReviewsFromDB(bookId: String, chapterUid: Int): List<ReviewWithExtra>
    fun getKOLAuthor(bookId: String): List<User>?
    fun getKOLAuthorObs(bookId: String): Observable<List<User>>
    /**
     * The defaults mean no size limit and no time bound.
     */
    fun getKOLReviewsFromDB(bookId: String, count: Int = Int.MAX_VALUE, upperLimit: Long = Long.MAX_VALUE): Observable<List<ReviewWithExtra>>
    fun loadMoreBookTopReviews(bookId: String, oldestReview: ReviewWithExtra?, count: Int): Observable<List<ReviewWithExtra>>
    fun syncKOLChapterReviews(bookId: String, chapterUid: Int): Observable<ReviewListResult>
    fun syncKOLReviews(bookId: String): Observable<ReviewListResult>
    // Cursor helpers, implemented once by CalvaZaKotlinService (the base of KOLReviewService):
    // loop and loopIndex run block from the current row on, moveAndLoop from the first row,
    // moveToFirst once when there is a first row.
    fun Cursor.loop(block: () -> Unit)

    fun Cursor.loopIndex(block: (index: Int) -> Unit)

    fun Cursor.moveAndLoop(block: Cursor.() -> Unit)

    fun Cursor.moveToFirst(block: () -> Unit)
}
