/*
 * Merges per-range underline review pages with the server's reply and persists what changed.
 * handleResponse pairs each entry in reviews with the RemoteUnderLine at the same index, rewrites
 * the KVUnderLine when synckeys differ and patches like and comment counts onto nested reviews. It
 * then saves the reviews of every rewritten page in one transaction. bookId, chapterUid and
 * reviews must be set first, and the result tells whether any KVUnderLine was rewritten.
 */
package com.tencent.calvaza.bookreviewlistservice.model

import android.util.Log
import com.tencent.calvaza.commonaction.SingleReviewItemSaveAction
import com.tencent.calvaza.review.model.domain.ReviewItem
import com.tencent.calvaza.kvDomain.generate.KVUnderLine
import com.tencent.calvaza.model.customize.RemoteUnderLine
import com.tencent.calvaza.model.customize.UnderLinePageReview
import com.tencent.calvaza.modelComponent.storage.WRBookSQLiteHelper
import com.tencent.calvaza.util.WRLog

class UnderLineReviewList {
    var chapterUid = 0
    var bookId = ""

    var reviews: List<UnderLinePageReview> = emptyList()

    private val TAG: String = "UnderLineReviewList"

    fun handleResponse(request: List<RemoteUnderLine>): Boolean {
        val rvlist = mutableListOf<ReviewItem>()
        var isUpdate = false
        reviews.forEachIndexed { index, review ->
            var serverUnderLine: KVUnderLine? = null
            // Entries of reviews with no request at their index are skipped entirely.
            var remoteUnderLine: RemoteUnderLine? = request.getOrNull(index)
            if (remoteUnderLine != null) {
                // loadMore is logged as whether the remote entry carries a maxIdx.
                WRLog.log(Log.INFO, TAG, "bookId:$bookId chapterUid:$chapterUid review:$review  loadMore:" + (remoteUnderLine!!.maxIdx != null))
                // Only a remote entry with a synckey can rewrite the stored underline, and a null
                // review.synckey is stored as 0.
                if (remoteUnderLine!!.synckey != null) {
                    serverUnderLine = KVUnderLine(bookId, chapterUid, review.range)
                    if (serverUnderLine.synckey != review.synckey) {
                        serverUnderLine.synckey = review.synckey ?: 0
                        serverUnderLine.totalCount = review.totalCount
                        serverUnderLine.top5ReviewIds = review.pageReviews.map {
                            it.reviewId
                        }.filterNotNull().toMutableList()
                        serverUnderLine.maxIdx = review.maxIdx
                        serverUnderLine.update()
                        rvlist.addAll(review.pageReviews)
                        isUpdate = true
                    }
                }
                // Negative counts are not applied, so the nested review keeps its own value; this
                // runs for every paired page, changed or not.
                review.pageReviews.forEach { item ->
                    if (item.likesCount >= 0) item.review?.likesCount = item.likesCount
                    if (item.commentsCount >= 0) item.review?.commentsCount = item.commentsCount
                }

                if (review.hasMore == 1) {
                    val temp = review.pageReviews.map { it.review }.filterNotNull()
                    // hasMore is reset to 0 when the page claims more but none of its items
                    // carries a review.
                    if (temp.isEmpty()) {
                        review.hasMore = 0
                    }
                }
            }

        }

        if (rvlist.size > 0) {
            val db = WRBookSQLiteHelper.sharedInstance().writableDatabase
            db.beginTransactionNonExclusive()
            // On any exception the failure is logged and endTransaction runs without
            // setTransactionSuccessful, and isUpdate is still returned.
            try {
                rvlist.forEach {
                    it.review?.let { reviewcontent ->
                        // 保存评论信息
                        SingleReviewItemSaveAction.saveSingleReview(it, reviewcontent, db)
                    }
                }
                db.setTransactionSuccessful()
            } catch (e: Exception) {
                WRLog.log(Log.INFO, TAG, "save preload review list failed", e)
            } finally {
                db.endTransaction()
            }
        }

        return isUpdate
    }
}
