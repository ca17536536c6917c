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
    /**
     * Runs block once per row from the first. An empty cursor runs nothing, and the cursor is left
     * past the last row.
     */
    fun Cursor.loop(block: () -> Unit) {
        if (moveToFirst()) {
            do {
                block()
            } while (moveToNext())
        }
    }

    fun Cursor.loopIndex(block: (index: Int) -> Unit) {
        if (moveToFirst()) {
            do {
                // position is the 0-based row index.
                block(position)
            } while (moveToNext())
        }
    }

    fun Cursor.moveAndLoop(block: Cursor.() -> Unit) {
        if (moveToFirst()){
            do {
                block()
            }while (moveToNext())
        }
    }

    /**
     * Runs block only when the cursor has at least one row.
     */
    fun Cursor.moveToFirst(block: () -> Unit) {
        if (moveToFirst()) {
            block()
        }
    }
}
