/*
 * Declares the review-list service. A family of filling* methods populates likes, comments,
 * reposts, references and extra data on reviews that are already loaded, several of them also
 * taking an ids String. It also saves a ReviewList into a ReviewListResult, loads ranged reviews
 * for a book chapter and deletes reviews by book id.
 */
package com.tencent.calvaza.review.model

import android.database.Cursor
import com.tencent.calvaza.model.domain.Review
import com.tencent.calvaza.review.domain.RangedReview
import com.tencent.calvaza.review.domain.ReviewListResult

interface ReviewListServiceInterface {

    fun fillingReviewHtmlContentData(reviews: List<ReviewWithExtra>?, ids: String)

    fun fillingRepostByData(reviews: List<Review>)

    fun fillingCommentsData(reviews: List<Review>?)

    fun fillingReviewExtraData(reviews: List<ReviewWithExtra>?, ids: String)

    fun fillingRelatedData(reviewList: List<Review>)

    fun fillingRefUserData(reviews: List<ReviewWithExtra>?, ids: String)

    fun fillingRefContentData(reviews: List<ReviewWithExtra>?, ids: String)

    fun fillingRefReviewData(reviews: List<ReviewWithExtra>?, ids: String)

    fun fillingOriginalReviewData(reviews: List<ReviewWithExtra>?, ids: String)

    fun saveReviewList(reviewList: ReviewList?): ReviewListResult

    /**
     * These Cursor helpers are member extensions, so they can only be called inside an
     * implementation's scope or through with(service).
     */
    fun Cursor.loop(block: () -> Unit)

    fun Cursor.loopIndex(block: (Int) -> Unit)

    fun Cursor.moveToFirst(block: () -> Unit)

    fun Cursor.moveAndLoop(block: (Cursor) -> Unit)

    fun getReviewListInBookChapter(bookId: String, chapterUid: Int): MutableList<RangedReview>

    fun fillingLikesData(reviews: List<Review>)

    fun deleteReviewsByBookId(bookId: Int)

}
