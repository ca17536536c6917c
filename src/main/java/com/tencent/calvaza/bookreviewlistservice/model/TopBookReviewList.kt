/*
 * Keeps one book's top-review list in step with local storage. Each received review gets a
 * TopReviewListSort row whose sorting factor combines score and creation time. handleResponse
 * compares synckeys with the saved list-info record to decide whether the stored list must be
 * cleared, and handleSaveListInfo writes synckey, hasMore and totalCount back into it. The
 * bookId-based steps do nothing while bookId is null.
 */
package com.tencent.calvaza.bookreviewlistservice.model

import com.tencent.moai.database.sqlite.SQLiteDatabase
import com.tencent.calvaza.review.model.domain.ReviewItem
import com.tencent.calvaza.listinfo.ListInfoService
import com.tencent.calvaza.model.domain.Review
import com.tencent.calvaza.model.domain.TopReviewListSort
import com.tencent.calvaza.modelComponent.networkDomain.IncrementalDataList
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.serviceholder.ServiceHolder

open class TopBookReviewList: BookReviewList() {
    companion object {
        /**
         * The weight of one score point in sortingFactor.
         */
        private const val scoreSortFactor = 10000000L
        fun generateListInfoId(bookId: String): String {
            return IncrementalDataList.generateListInfoId(ReviewItem::class.java, TopBookReviewList::class.java, bookId)
        }
    }

    var bookId: String? = null


    override fun clearAll(db: SQLiteDatabase) {
        bookId?.run {
            ServiceHolder.bookReviewListService().deleteAllBookTopReview(this)
        }
    }

    override fun handleReviewSort(db: SQLiteDatabase, review: Review, index: Int) {
        val topReviewListSort = TopReviewListSort()
        topReviewListSort.reviewId = review.reviewId
        // The score is scaled by scoreSortFactor and creation time in seconds is added. For
        // example, score 2 with createTime.time 5,000,000 gives 2 * 10000000 + 5000 = 20,005,000.
        val sortingFactor = review.score * scoreSortFactor + review.createTime.time / 1000
        topReviewListSort.sortingFactor = sortingFactor
        topReviewListSort.updateOrReplace(db)
    }

    override fun handleSaveListInfo(db: SQLiteDatabase) {
        bookId?.apply {
            with(WRKotlinService.of(ListInfoService::class.java).getListInfo(generateListInfoId(this))) {
                synckey = this@TopBookReviewList.synckey
                hasMore = this@TopBookReviewList.hasMore
                totalCount = this@TopBookReviewList.totalCount
                updateOrReplace(db)
            }
        }
    }

    override fun handleResponse (db: SQLiteDatabase): Boolean {
        bookId?.run {
            // Only a positive incoming synckey is compared. If it differs from the stored one,
            // isClearAll becomes true, and if it is equal, false; with 0, isClearAll keeps its
            // earlier value.
            if (synckey > 0){
                val listInfo = WRKotlinService.of(ListInfoService::class.java).getListInfo(generateListInfoId(this))
                isClearAll = synckey>0 && (listInfo.synckey!=synckey)
            }
        }
        return super.handleResponse(db)
    }

    override fun getReviewListAttr(): Int {
        return 16
    }
}
