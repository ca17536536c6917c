/*
 * Receives a feeds response and writes it to the local SQLite database. `handleResponse` wraps
 * every write in one non-exclusive transaction, in this order: an optional wipe of local
 * timelines, upserts of referenced users, mentioned users and audio columns, the superclass
 * handling, and last the recommend ranking. `handleData` stores reviews with list attribute 4
 * through `saveReviewList`. `handleRemoved` deletes by the same attribute. `handleSaveListInfo`
 * stores the sync key under the id from `generateListInfoId`. Any exception is logged and
 * rethrown, and the transaction is then ended without being marked successful.
 */
package com.tencent.calvaza.lighttimelineservice.model

import android.util.Log

import com.alibaba.fastjson.annotation.JSONField
import com.tencent.moai.database.sqlite.SQLiteDatabase
import com.tencent.calvaza.review.model.domain.ReviewContent
import com.tencent.calvaza.review.model.domain.ReviewItem
import com.tencent.calvaza.listinfo.ListInfoService
import com.tencent.calvaza.model.domain.AudioColumn
import com.tencent.calvaza.model.domain.FriendTimeLineSort
import com.tencent.calvaza.model.domain.Review
import com.tencent.calvaza.model.domain.User
import com.tencent.calvaza.model.storage.SqliteUtil
import com.tencent.calvaza.modelComponent.network.IncrementalDataList
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.review.model.SingleReviewServiceInterface
import com.tencent.calvaza.serviceholder.ServiceHolder
import com.tencent.calvaza.util.WRLog

import java.util.ArrayList

import kotlin.jvm.JvmStatic

class LightTimeLineList : IncrementalDataList<ReviewItem>() {

    var atUsers: List<User>? = null
    var refUsers: List<User>? = null
    var columns: List<AudioColumn>? = null

    /**
     * The server sends the incoming items under the field name "followings".
     */
    @get:JSONField(name = "followings")
    @set:JSONField(name = "followings")
    override var data: List<ReviewItem>? = null

    /**
     * Holds the server review ids, sent as "followingsRemoved", that must be deleted locally.
     */
    @get:JSONField(name = "followingsRemoved")
    @set:JSONField(name = "followingsRemoved")
    override var removed: List<String>? = null

    override var updated: List<ReviewItem>? = null

    /**
     * Handled after the main data, in reverse order, and only when the list is non-empty.
     */
    var recommend: List<TimeLineRecommend>? = null
    /**
     * When true, local timelines are cleared before anything is written, and `isContentEmpty`
     * reports content.
     */
    var resetData: Boolean = false

    companion object {
        private val TAG = "LightTimeLineList"
        @JvmStatic
        fun generateListInfoId(): String {
            // The id is built from the item class and this list class, and `handleSaveListInfo`
            // reads its list info under it.
            return IncrementalDataList.generateListInfoId(ReviewItem::class.java, LightTimeLineList::class.java)
        }
    }

    override fun handleData(db: SQLiteDatabase, data: List<ReviewItem>) {
        // Reviews are saved with attribute 4 before the superclass handles the same list.
        saveReviewList(data, 4, db)
        super.handleData(db, data)
    }

    override fun handleRemoved(db: SQLiteDatabase, removed: List<String>) {
        // Each server id is turned into a local int id with `Review.generateId` before deleting
        // with attribute 4, the same value `handleData` saves with.
        val removedReviewIds = ArrayList<Int>(removed.size)
        for (serverId in removed) {
            removedReviewIds.add(Review.generateId(serverId))
        }
        val singleReviewService = ServiceHolder.singleReviewService.invoke() as SingleReviewServiceInterface
        singleReviewService.deleteReviews(removedReviewIds, 4)

    }

    override fun handleResponse(db: SQLiteDatabase): Boolean {
        // All the steps below share this transaction, so they commit together or not at all.
        db.beginTransactionNonExclusive()
        try {
            if (resetData) {
                // 清空本地时间线数据
                WRKotlinService.of(LightTimeLineService::class.java).deleteAllTimeLines()
            }

            if (refUsers != null) {
                for (user in refUsers!!) {
                    user.updateOrReplaceAll(db)
                }
            }
            if (atUsers != null) {
                for (user in atUsers!!) {
                    user.updateOrReplaceAll(db)
                }
            }
            if (columns != null) {
                for (column in columns!!) {
                    column.updateOrReplaceAll(db)
                }
            }
            // The superclass result is kept and returned only after the recommend step and the
            // commit mark.
            val handled = super.handleResponse(db)

            // recommend 的更新
            if (recommend != null) {
                if (!recommend!!.isEmpty()) {
                    // Example: a recommend list [r1, r2, r3] is handled as r3, r2, r1.
                    val ranks = recommend!!.reversed()
                    //用本次返回的书评 id 更新推荐的排序数据
                    val likeIds: ArrayList<String?> = arrayListOf()
                    // A null review id becomes "". If `data` is null, the list stays empty and is
                    // still passed to `getInClause`.
                    data?.forEach { reviewItem ->
                        likeIds.add(reviewItem.reviewId ?: "")
                    }
                    // The ranking is updated from this response's review ids before any recommend
                    // entry saves itself.
                    WRKotlinService.of(LightTimeLineService::class.java).updateLineRecommendRankData(SqliteUtil.getInClause(likeIds))
                    for (rank in ranks) {
                        rank.handleResponse(db)
                    }
                }
            }
            db.setTransactionSuccessful()
            return handled
        } catch (e: Exception) {
            WRLog.assertLog(TAG, "handleResponse fail", e)
            // Rethrowing lets the caller see the failure. The `finally` block still ends the
            // transaction, which was never marked successful.
            throw e
        } finally {
            db.endTransaction()
        }
    }

    override fun handleSaveListInfo(db: SQLiteDatabase) {
        val listInfo = WRKotlinService.of(ListInfoService::class.java).getListInfo(generateListInfoId())
        // Only the sync key is copied onto the stored list info before the upsert.
        listInfo.synckey = synckey
        listInfo.updateOrReplace(db)
    }

    override fun isContentEmpty(): Boolean {
        // A reset, or a non-empty recommend list, counts as content even when the review data is
        // empty.
        return if (resetData) {
            false
        } else if (recommend != null && recommend!!.isNotEmpty()) {
            false
        } else {
            super.isContentEmpty()
        }
    }

    /**
     * For each item this uses the review sent with it, or else the stored review loaded by id.
     * Items with neither are skipped. It writes a sort row and saves the review. The list
     * attribute is set once for all saved ids at the end.
     */
    private fun saveReviewList(reviews: List<ReviewItem>, reviewListAttr: Int, db: SQLiteDatabase) {
        val reviewIds = ArrayList<String>()
        for (item in reviews) {
            var review = item.review

            if (review == null) {
                // The stored copy is loaded without related data. If no stored copy exists, the
                // item is skipped.
                val simpleReview = (ServiceHolder.singleReviewService.invoke() as SingleReviewServiceInterface).getReviewWithoutRelated(item.reviewId)
                if (simpleReview == null) {
                    continue
                }
                // The stored review is copied into a `ReviewContent`, so both cases go through the
                // same save path below.
                review = ReviewContent()
                review.cloneFrom(simpleReview)
            }
            val lightTimeLine = FriendTimeLineSort()
            lightTimeLine.reviewId = review.reviewId
            // The sort factor is the time value of `LightTimeLineService.getSortTime` for this
            // review.
            lightTimeLine.sortingFactor = LightTimeLineService.getSortTime(review).time
            lightTimeLine.updateOrReplace(db)
            reviewIds.add(review.reviewId)
            ServiceHolder.singleReviewItemSaveAction.saveSingleReview(item, review, db)
            val bookId = review.book?.bookId
            // Review types 5, 14, 16 and 18 are not logged when they have no book.
            if (bookId == null && review.type != 5
                    && review.type != 14 && review.type != 18
                    && review.type != 16) {
                WRLog.log(Log.ERROR, TAG, "Review with no book while saving review:" + review.reviewId)
            }
        }
        // The attribute is set in one call, and only when at least one review was saved.
        if (reviewIds.size > 0) {
            (ServiceHolder.singleReviewService.invoke() as SingleReviewServiceInterface).setReviewListAttr(reviewIds, reviewListAttr)
        }
    }
}
