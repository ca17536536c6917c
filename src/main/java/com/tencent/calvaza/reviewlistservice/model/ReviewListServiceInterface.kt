/*
 * Contract for keeping reviews in local storage and assembling them for display. It covers
 * deleting by book, saving a fetched list, querying ranged reviews in one chapter, and a set of
 * filling steps that attach likes, reposts, comments, quoted content, users, HTML bodies and extra
 * data to loaded reviews. fillingRelatedData takes a whole list and stands as the combined step.
 * Cursor iteration helpers are declared alongside these methods.
 */
package com.tencent.calvaza.reviewlistservice.model

import android.database.Cursor
import com.tencent.calvaza.model.domain.Review
import com.tencent.calvaza.review.domain.RangedReview
import com.tencent.calvaza.review.domain.ReviewListResult
import com.tencent.calvaza.review.model.ReviewList
import com.tencent.calvaza.review.model.ReviewWithExtra

interface ReviewListServiceInterface {

    // 根据bookId删除Reviews
    fun deleteReviewsByBookId(bookId: Int)

    /**
     * Takes a nullable list and always returns a ReviewListResult, so callers get a result object
     * even when no list is supplied.
     */
    fun saveReviewList(reviewList: ReviewList?): ReviewListResult

    /**
     * These Cursor helpers are member extensions, so they can only be called where this interface
     * is the receiver in scope, such as inside an implementation.
     */
    fun Cursor.loop(block: () -> Unit)

    fun Cursor.loopIndex(block: (index: Int) -> Unit)

    fun Cursor.moveToFirst(block: () -> Unit)

    fun Cursor.moveAndLoop(block: (cursor: Cursor) -> Unit)

    /**
     * The bookId is a String here, while deleteReviewsByBookId takes an Int.
     */
    fun getReviewListInBookChapter(
        bookId: String, chapterUid: Int
    ): List<RangedReview>

    /**
     * Unlike the ReviewWithExtra fillers below, this method and fillingRepostByData take plain
     * Review lists and no ids argument.
     */
    fun fillingLikesData(reviews: List<Review>)

    // 填充原创文章数据
    fun fillingOriginalReviewData(reviews: List<ReviewWithExtra>?, ids: String)

    // 填充发文章引用数据
    fun fillingRefContentData(reviews: List<ReviewWithExtra>?, ids: String)

    // 填充文章评论引用数据
    fun fillingRefReviewData(reviews: List<ReviewWithExtra>?, ids: String)

    // 填充评论正文
    fun fillingReviewHtmlContentData(reviews: List<ReviewWithExtra>?, ids: String)

    // 填充评论引用用户数据
    fun fillingRefUserData(reviews: List<ReviewWithExtra>?, ids: String)

    // 填充评论额外数据
    fun fillingReviewExtraData(reviews: List<ReviewWithExtra>?, ids: String)

    // 填充转发来自数据
    fun fillingRepostByData(reviews: List<Review>)

    // 填充评论数据
    fun fillingCommentsData(reviews: List<Review>?)

    // 填充相关数据
    fun fillingRelatedData(reviewList: List<Review>)
}
