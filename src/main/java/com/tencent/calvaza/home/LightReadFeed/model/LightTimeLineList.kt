/*
 * Parses a review feed response and persists it into SQLite inside one transaction. handleResponse
 * clears stored timelines when resetData is set, saves referenced users, mentioned users and audio
 * columns, then delegates to the IncrementalDataList base before storing recommendations.
 * handleData saves each review with its sort row before the base handling, and handleRemoved
 * deletes reviews by generated id. The companion builds the list-info key under which the synckey
 * is kept.
 */
package com.tencent.calvaza.home.LightReadFeed.model

import android.util.Log
import com.alibaba.fastjson.annotation.JSONField
import com.tencent.moai.database.sqlite.SQLiteDatabase
import com.tencent.calvaza.listinfo.ListInfoService
import com.tencent.calvaza.model.domain.AudioColumn
import com.tencent.calvaza.model.domain.FriendTimeLineSort
import com.tencent.calvaza.model.domain.Review
import com.tencent.calvaza.model.domain.User
import com.tencent.calvaza.model.storage.SqliteUtil
import com.tencent.calvaza.modelComponent.networkDomain.IncrementalDataList
import com.tencent.calvaza.modelComponent.storage.WRBookSQLiteHelper
import com.tencent.calvaza.network.WRKotlinService.Companion.of
import com.tencent.calvaza.review.model.SingleReviewItemSaveAction
import com.tencent.calvaza.review.model.SingleReviewService
import com.tencent.calvaza.review.model.domain.ReviewContent
import com.tencent.calvaza.review.model.domain.ReviewItem
import com.tencent.calvaza.util.WRLog

class LightTimeLineList: IncrementalDataList<ReviewItem>(), SingleReviewItemSaveAction {
    /**
     * The server sends items as followings and removed ids as followingsRemoved; these JSON names
     * map them onto the base list fields.
     */
    @get:JSONField(name = "followings")
    @set:JSONField(name = "followings")
    override var data: List<ReviewItem>? = null
    @get:JSONField(name = "followingsRemoved")
    @set:JSONField(name = "followingsRemoved")
    override var removed: List<String>? = null
    override var updated: List<ReviewItem>? = null
    var refUsers: List<User>? = null
    var atUsers: List<User>? = null
    var columns: List<AudioColumn>? = null
    var recommend: List<TimeLineRecommend>? = null
    /**
     * When true, the stored timeline is deleted before saving, and the response never counts as
     * empty.
     */
    var resetData = false

    companion object {
        private val TAG = LightTimeLineList::class.java.simpleName

        @JvmStatic
        fun generateListInfoId(): String = IncrementalDataList.generateListInfoId(ReviewItem::class.java, LightTimeLineList::class.java)

        @JvmStatic
        fun clearListInfo() {
            val listInfoService = of(ListInfoService::class.java)
            val listInfo = listInfoService.getListInfo(generateListInfoId())
            // Zeroing the synckey and writing it back drops the stored sync position for this
            // list.
            listInfo.synckey = 0
            listInfo.updateOrReplace(WRBookSQLiteHelper.sharedInstance().writableDatabase)
        }
    }

    override fun handleUpdated(db: SQLiteDatabase, list: List<ReviewItem>): Boolean {
        return false
    }

    override fun handleData(db: SQLiteDatabase, list: List<ReviewItem>) {
        // Reviews are saved under list attribute 4, the same value that handleRemoved uses when
        // deleting.
        this.saveReviewList(list, 4, db)
        super.handleData(db, list)
    }

    override fun handleRemoved(db: SQLiteDatabase, list: List<String>) {
        val reviewService = of(SingleReviewService::class.java)
        reviewService.deleteReviews(list.map { Review.generateId(it) }, 4)
    }

    override fun handleResponse(db: SQLiteDatabase): Boolean {
        var result = false
        // All writes below commit together or not at all. On failure the error is logged and
        // rethrown, and endTransaction still runs in finally.
        db.beginTransactionNonExclusive()
        try {
            if (resetData) {
                of(LightTimeLineService::class.java).deleteAllTimeLines()
            }
            refUsers?.forEach {
                it.updateOrReplaceAll(db)
            }
            atUsers?.forEach {
                it.updateOrReplaceAll(db)
            }
            columns?.forEach {
                it.updateOrReplaceAll(db)
            }
            result = super.handleResponse(db)
            // Recommendations are handled only after the base call and only when the list is
            // non-empty. The rank update receives an SQL IN clause built from this response's
            // review ids, where a null item or id becomes an empty string.
            recommend?.apply {
                if (this.isEmpty()) return@apply
                val inList = SqliteUtil.getInClause(data?.map { o: ReviewItem? -> o?.reviewId ?: "" }
                        ?: emptyList())
                of(LightTimeLineService::class.java).updateLineRecommendRankData(inList)
                for (timeLineRecommend in this) {
                    timeLineRecommend.handleResponse(db)
                }
            }
            db.setTransactionSuccessful()
        } catch (e: Exception) {
            WRLog.assertLog(TAG, "handleResponse fail", e)
            throw  e
        } finally {
            db.endTransaction()
        }
        return result
    }

    /**
     * For each item, uses the embedded review or a cloned local copy, and skips the item if
     * neither exists. It writes a sort row keyed by review id, saves the review and collects the
     * ids, so the attribute is set once for the whole batch.
     */
    private fun saveReviewList(list: List<ReviewItem>, what: Int, db: SQLiteDatabase) {
        val condition = mutableListOf<String>()
        for (item in list) {
            var review = item.review
            if (review == null) {
                val reviewService = of(SingleReviewService::class.java)
                val contentItem = reviewService.getReviewWithoutRelated(item.reviewId)
                review = if (contentItem == null) {
                    continue
                } else {
                    val r = ReviewContent()
                    r.cloneFrom(contentItem)
                    r
                }
            }
            val sort = FriendTimeLineSort()
            sort.reviewId = review.reviewId
            // The sorting factor is the time from getSortTime, so the timeline order follows that
            // time.
            sort.sortingFactor = LightTimeLineService.getSortTime(review).time
            sort.updateOrReplace(db)
            condition.add(review.reviewId)
            saveSingleReview(item, review, db)
            review.apply {
                // these review types are expected to have no book
                if (null == this.book?.bookId &&
                        5 != this.type &&
                        14 != this.type &&
                        18 != this.type &&
                        16 != this.type) {
                    WRLog.log(Log.ERROR, TAG, "Review with no book while saving review:$reviewId")
                }
            }
        }
        if (condition.size > 0) {
            val reviewService = of(SingleReviewService::class.java)
            reviewService.setReviewListAttr(condition, what)
        }
    }

    /**
     * Empty only when resetData is false, recommend is null or empty, and the base also reports
     * empty. For example, empty data with one recommendation gives false.
     */
    override fun isContentEmpty(): Boolean {
        if (resetData) {
            return false
        }
        var flag: Boolean? = null
        if (recommend != null) {
            flag = !recommend!!.isEmpty()
        }
        return if (flag == true) {
            false
        } else super.isContentEmpty()
    }

    override fun handleSaveListInfo(db: SQLiteDatabase) {
        val listInfoService = of(ListInfoService::class.java)
        val listInfo = listInfoService.getListInfo(generateListInfoId())
        // Stores this response's synckey under the list's key, using the caller's database.
        listInfo.synckey = synckey
        listInfo.updateOrReplace(db)
    }
}
