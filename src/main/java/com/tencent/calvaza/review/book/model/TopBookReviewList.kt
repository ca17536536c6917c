/*
 * Keeps the top reviews of one book. Each review gets a sort row whose factor combines its score
 * and its creation time. The list's synckey, hasMore and totalCount are stored in a list-info
 * record keyed by bookId. handleResponse first decides whether stored reviews must be cleared by
 * comparing synckeys, then hands over to BookReviewList. clearAll, the synckey check and
 * handleSaveListInfo all do nothing while bookId is null.
 */
package com.tencent.calvaza.review.book.model

import com.tencent.moai.database.sqlite.SQLiteDatabase
import com.tencent.calvaza.listinfo.ListInfoService
import com.tencent.calvaza.model.domain.Review
import com.tencent.calvaza.model.domain.TopReviewListSort
import com.tencent.calvaza.modelComponent.networkDomain.IncrementalDataList
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.review.model.BookReviewList
import com.tencent.calvaza.review.model.domain.ReviewItem

/**
 * 一本书的 top 书评汇总
 */
open class TopBookReviewList : BookReviewList() {
    var bookId: String? = null

    override fun clearAll(db: SQLiteDatabase) {
        bookId?.let {
            WRKotlinService.of(BookReviewListService::class.java).deleteAllBookTopReview(it)
        }
    }

    override fun handleResponse(db: SQLiteDatabase): Boolean {
        bookId?.let {
            // 相同同步 key, 数据没有变化
            if (synckey > 0) {
                // Clear-all is chosen only when the server sends a nonzero synckey that differs
                // from the stored one; a synckey of 0 leaves isClearAll untouched.
                val listInfo = WRKotlinService.of(ListInfoService::class.java).getListInfo(generateListInfoId(it))
                // 有同步 key 时, 使用同步锁的相同来判断清理数据
                isClearAll = synckey > 0 && listInfo.synckey != synckey
            }
        }

        return super.handleResponse(db)
    }

    override fun handleReviewSort(db: SQLiteDatabase, review: Review, index: Int) {
        // Worked example: a score of 2 and a createTime of 5,000 ms give 2 * 10000000 + 5 =
        // 20000005; the row is written with updateOrReplace, so a repeated reviewId rewrites its
        // factor.
        val sort = TopReviewListSort()
        sort.reviewId = review.reviewId
        // 排序分数：分数 *10000000 + 创建时间(秒)
        sort.sortingFactor = (review.score * scoreSortFactor) + review.createTime.time / 1000
        sort.updateOrReplace(db)
    }

    override fun handleSaveListInfo(db: SQLiteDatabase) {
        bookId?.let {
            // Loads the existing record by id, overwrites its three fields with this list's
            // values, then writes it back.
            WRKotlinService.of(ListInfoService::class.java)
                    .getListInfo(generateListInfoId(it))
                    .apply {
                        this.synckey = this@TopBookReviewList.synckey
                        this.hasMore = this@TopBookReviewList.hasMore
                        this.totalCount = this@TopBookReviewList.totalCount
                    }.updateOrReplace(db)
        }
    }

    override fun getReviewListAttr(): Int {
        return 16
    }

    companion object {
        /**
         * Multiplier applied to review.score in handleReviewSort before the creation seconds are
         * added.
         */
        private val scoreSortFactor: Long = 10000000L

        fun generateListInfoId(bookId: String): String {
            return IncrementalDataList.generateListInfoId(ReviewItem::class.java, TopBookReviewList::class.java, bookId)
        }
    }
}
