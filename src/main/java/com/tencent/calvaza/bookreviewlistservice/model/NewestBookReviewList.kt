/*
 * Keeps one book's newest-review list in step with stored state, but reads and writes the
 * list-info record that TopBookReviewList.generateListInfoId builds for the same bookId.
 * handleResponse compares the incoming synckey with that record to decide on a full clear.
 * handleSaveListInfo copies the paging fields back into it, and clearAll removes the book's top
 * reviews. Each of these does nothing while bookId is null.
 */
package com.tencent.calvaza.bookreviewlistservice.model

import com.tencent.moai.database.sqlite.SQLiteDatabase
import com.tencent.calvaza.review.model.domain.ReviewItem
import com.tencent.calvaza.listinfo.ListInfoService
import com.tencent.calvaza.modelComponent.networkDomain.IncrementalDataList
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.review.model.ReviewList
import com.tencent.calvaza.serviceholder.ServiceHolder

class NewestBookReviewList: ReviewList() {
    companion object {
        /**
         * Builds the id from ReviewItem, this class and bookId, yet the methods below use the top
         * list's id instead.
         */
        fun generateListInfoId(bookId: String): String {
            return IncrementalDataList.generateListInfoId(ReviewItem::class.java, NewestBookReviewList::class.java, bookId)
        }
    }

    var bookId: String? = null


    override fun clearAll(db: SQLiteDatabase) {
        bookId?.apply {
            ServiceHolder.bookReviewListService().deleteAllBookTopReview(this)
        }
    }

    override fun handleSaveListInfo(db: SQLiteDatabase) {
        bookId?.apply {
            val topId = TopBookReviewList.generateListInfoId(this)
            with(WRKotlinService.of(ListInfoService::class.java).getListInfo(topId)) {
                synckey = this@NewestBookReviewList.synckey
                hasMore = this@NewestBookReviewList.hasMore
                totalCount = this@NewestBookReviewList.totalCount
                updateOrReplace(db)
            }
        }
    }

    override fun handleResponse (db: SQLiteDatabase): Boolean {
        bookId?.run {
            // A synckey of 0 leaves isClearAll as it was; for example, incoming 12 against stored
            // 9 sets it true, and 12 against 12 sets it false.
            if (synckey > 0){
                val TopListInfo = WRKotlinService.of(ListInfoService::class.java).getListInfo(TopBookReviewList.generateListInfoId(this))
                isClearAll = synckey>0 && (TopListInfo.synckey!=synckey)
            }
        }

        return super.handleResponse(db)
    }
    override fun getReviewListAttr(): Int {
        return 4194304
    }

}
