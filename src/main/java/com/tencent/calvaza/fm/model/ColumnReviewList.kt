/*
 * Review list for one audio column, selected by columnId. It saves its paging state under an id
 * built from that column and records sort entries for one particular column.
 */
package com.tencent.calvaza.fm.model

import com.tencent.moai.database.sqlite.SQLiteDatabase
import com.tencent.calvaza.book.ReaderManager
import com.tencent.calvaza.modelComponent.networkDomain.IncrementalDataList
import com.tencent.calvaza.model.domain.LectureColumnReviewSort
import com.tencent.calvaza.model.domain.Review
import com.tencent.calvaza.review.model.ReviewList
import com.tencent.calvaza.review.model.domain.ReviewItem

class ColumnReviewList : ReviewList() {
    var columnId: String? = null

    override fun handleSaveListInfo(db: SQLiteDatabase) {
        // Saves synckey, hasMore and totalCount together under this column's list-info id.
        val listInfo = ReaderManager.getInstance().getListInfo(generateListInfoId(columnId))
        listInfo.setSynckey(synckey)
        listInfo.setHasMore(hasMore)
        listInfo.setTotalCount(totalCount)
        listInfo.updateOrReplace(db)
    }

    /**
     * index is not used; a sort row holding only the review id is written only when columnId
     * equals this constant.
     */
    override fun handleReviewSort(db: SQLiteDatabase, review: Review, index: Int) {
        if ("FC10003" == columnId) {
            val sort = LectureColumnReviewSort()
            sort.reviewId = review.reviewId
            sort.updateOrReplace(db)
        }
    }

    override fun getReviewListAttr(): Int {
        return 32768
    }

    companion object {
        /**
         * A null columnId becomes the text "null" through toString, so every list without a column
         * shares one id.
         */
        fun generateListInfoId(columnId: String?): String {
            return IncrementalDataList.generateListInfoId(ReviewItem::class.java, ColumnReviewList::class.java, columnId.toString())
        }
    }
}
