/*
 * Holds a parsed chapter review response and writes it into the cached ChapterFakeReview row.
 * syncChapterReview sets bookId and chapterUid and then calls handleResponse. handleResponse runs
 * in a non-exclusive transaction and overwrites the row only when the response synckey is newer.
 * Likes go both into the row and, as user vids, into KVReviewRelatedFactor.
 */
package com.tencent.calvaza.bookreviewlistservice.model

import com.tencent.moai.database.sqlite.SQLiteDatabase
import com.tencent.calvaza.review.model.domain.ReviewItem
import com.tencent.calvaza.kvDomain.generate.KVReviewRelatedFactor
import com.tencent.calvaza.model.domain.ChapterFakeReview
import com.tencent.calvaza.model.domain.Review
import com.tencent.calvaza.serviceholder.ServiceHolder
import com.tencent.calvaza.util.WRLog

class ChapterReviewNetworkResponse {
    var bookId: String? = null
    var chapterUid: Int? = null
    var review: ReviewItem? = null
    var shareCount: Int = 0
    var synckey: Long = 0

    fun handleResponse(db: SQLiteDatabase): Boolean {
        val bookId = bookId ?: return false
        val chapterUid = chapterUid ?: return false
        var isUpdated = false
        db.beginTransactionNonExclusive()
        try {
            val fakeReview = ServiceHolder.bookReviewListService().let {
                it.getChapterFakeReview(bookId, chapterUid) ?: ChapterFakeReview()
            }
            // The comparison is strictly greater: an equal synckey leaves the row alone and
            // returns false. When the response has no review, the update still writes an empty
            // reviewId, 0 likes, isLike false and type 21.
            if (synckey > fakeReview.synckey) {
                fakeReview.bookId = bookId
                fakeReview.chapterUid = chapterUid
                fakeReview.reviewId = review?.reviewId.orEmpty()
                fakeReview.likesCount = review?.likesCount ?: 0
                fakeReview.isLike = review?.review?.isLike ?: false
                fakeReview.type = review?.review?.type ?: 21
                fakeReview.synckey = synckey

                val relatedFactor = KVReviewRelatedFactor(Review.generateId(fakeReview.reviewId))
                fakeReview.likes = review?.likesForList?.toMutableList()
                relatedFactor.likesForList = fakeReview.likes?.map { it.userVid }?.toMutableList() ?: mutableListOf()
                relatedFactor.update()

                fakeReview.updateOrReplace(db)
                isUpdated = true
            }
            db.setTransactionSuccessful()
        } catch (e: Exception) {
            WRLog.assertLog("ChapterReview", "handleResponse fail:", e)
            throw e
        } finally {
            db.endTransaction()
        }
        return isUpdated
    }
}
