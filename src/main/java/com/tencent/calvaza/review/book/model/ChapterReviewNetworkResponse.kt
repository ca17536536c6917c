/*
 * Holds the parsed /book/chapterReview body, and handleResponse writes it into the local
 * ChapterFakeReview for that book and chapter inside one non-exclusive transaction. A response
 * with a synckey newer than the stored one replaces the row's fields, saves it and refreshes the
 * liker vids kept in KVReviewRelatedFactor. Otherwise only a changed share count sets the flag.
 * The returned flag tells the caller whether anything changed.
 */
package com.tencent.calvaza.review.book.model

import com.tencent.moai.database.sqlite.SQLiteDatabase
import com.tencent.calvaza.kvDomain.generate.KVReviewRelatedFactor
import com.tencent.calvaza.model.domain.ChapterFakeReview
import com.tencent.calvaza.model.domain.Review
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.review.model.domain.ReviewItem
import com.tencent.calvaza.util.WRLog

class ChapterReviewNetworkResponse {
    var bookId: String? = null
    var chapterUid: Int? = null
    var review: ReviewItem? = null
    var shareCount: Int = 0
    var synckey: Long = 0L

    fun handleResponse(db: SQLiteDatabase): Boolean {
        var isNeedForceUpdate = false
        // When bookId or chapterUid is null, no transaction is opened and false is returned.
        bookId?.let { bookId ->
            chapterUid?.let {
                val chapterUid = it
                db.beginTransactionNonExclusive()
                try {
                    val service = WRKotlinService.of(BookReviewListService::class.java)
                    val review = service.getChapterFakeReview(bookId, chapterUid) ?: ChapterFakeReview()
                    // Only strictly newer data overwrites; an equal synckey means the stored copy
                    // is current.
                    if (synckey > review.synckey) {
                        review.bookId = bookId
                        review.chapterUid = chapterUid
                        review.reviewId = this.review?.reviewId ?: ""
                        review.likesCount = this.review?.likesCount ?: 0
                        review.isLike = this.review?.review?.isLike ?: false
                        review.type = this.review?.review?.type ?: 21
                        review.shareCount = shareCount
                        review.synckey = synckey
                        // The KV entry is keyed by the id that Review.generateId derives from
                        // reviewId.
                        val kvDomain = KVReviewRelatedFactor(Review.generateId(review.reviewId))
                        review.likes = (this.review?.likesForList?.let { ArrayList(it) })
                        // Only the likers' vids are stored; a null likes list becomes an empty
                        // list.
                        kvDomain.likesForList = ArrayList(review.likes?.map { it.userVid }.orEmpty())
                        kvDomain.update()
                        review.updateOrReplace(db)
                        isNeedForceUpdate = true
                    } else if (review.shareCount != shareCount) {
                        review.shareCount = shareCount
                        isNeedForceUpdate = true
                    }
                    db.setTransactionSuccessful()
                } catch (e: Exception) {
                    WRLog.assertLog("ChapterReview", "handleResponse fail:", e)
                    throw e
                } finally {
                    db.endTransaction()
                }
            }
        }
        return isNeedForceUpdate
    }
}
