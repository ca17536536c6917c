/*
 * Keeps one book's article review list stored locally. saveReviewList writes a CommonReviewSort
 * row for each review, ordered by create time, and then lets the parent class save the reviews.
 * handleSaveListInfo stores the sync key and paging offset under a list-info id built for each
 * book. clearAll deletes that book's stored reviews. handleSaveListInfo and clearAll do nothing
 * while bookId is null.
 */
package com.tencent.calvaza.article.model

import com.tencent.moai.database.sqlite.SQLiteDatabase
import com.tencent.calvaza.article.ArticleService
import com.tencent.calvaza.articleservice.model.ArticleReviewList
import com.tencent.calvaza.listinfo.ListInfoService
import com.tencent.calvaza.model.domain.ListInfoExtraData
import com.tencent.calvaza.model.domain.CommonReviewSort
import com.tencent.calvaza.modelComponent.networkDomain.IncrementalDataList
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.review.model.ReviewList
import com.tencent.calvaza.review.model.SingleReviewService
import com.tencent.calvaza.review.model.domain.ReviewItem

import kotlin.jvm.JvmStatic

class ArticleBookReviewList : ArticleReviewList() {

    companion object {
        /**
         * Combines the ReviewItem class, this class and the book id into one key, so each book has
         * its own list-info record; handleSaveListInfo looks up that record with the same key.
         */
        @JvmStatic
        fun generateListInfoId(bookId: String): String {
            return IncrementalDataList.generateListInfoId(ReviewItem::class.java, ArticleBookReviewList::class.java, bookId)
        }
    }

    /**
     * Book whose articles this list holds; while it is null, clearAll and handleSaveListInfo write
     * and delete nothing.
     */
    var bookId: String? = null
    var offset: Int = 0

    override fun clearAll(db: SQLiteDatabase) {
        val ids = ArrayList<Int>()
        if (null != bookId) {
            // Integer.MAX_VALUE as the count fetches every stored article review of the book, so
            // all of their ids reach deleteReviews.
            val articleItems = WRKotlinService.of<ArticleService>().getArticleBookReviewListFromDB(bookId!!, Integer.MAX_VALUE)
            for (articleItem in articleItems) {
                ids.add(articleItem.id)
            }
            val singleReviewService = WRKotlinService.of<SingleReviewService>()
            singleReviewService.deleteReviews(ids, getReviewListAttr())
        }

    }

    override fun handleSaveListInfo(db: SQLiteDatabase) {
        if (null != bookId) {
            val id = ArticleBookReviewList.generateListInfoId(bookId!!)
            val listInfo = WRKotlinService.of<ListInfoService>().getListInfo(id)
            listInfo.synckey = synckey
            // An offset of 0 leaves any offset saved earlier in extraData untouched instead of
            // resetting it, and extraData is only created when there is an offset to write.
            if (offset > 0) {
                if (null == listInfo.extraData) {
                    listInfo.extraData = ListInfoExtraData()
                }
                listInfo.extraData.offset = offset
            }
            listInfo.updateOrReplace(db)
        }
    }

    override fun saveReviewList(reviews: List<ReviewItem>, listVersion: Int, reviewList: ReviewList, db: SQLiteDatabase): Boolean {
        var beforeCreateTimeStamp: Long = 0L
        var same: Long = 1
        // Walks the reviews from last to first and numbers runs of equal create times against the
        // run's first value. For example, three reviews all created at 1000 ms get 1000, 1001 and
        // 1002. A review with no create time gets 0 and restarts the count.
        for (i in reviews.indices.reversed()) {
            val item = reviews[i]
            val sort = CommonReviewSort()
            sort.reviewId = item.reviewId

            val createTimeStamp = item.review?.createTime?.time
            if (createTimeStamp == null || createTimeStamp != beforeCreateTimeStamp) {
                beforeCreateTimeStamp = item.review?.createTime?.time ?: 0L
                sort.officialArticleBookSort = beforeCreateTimeStamp
                same = 1
            } else {
                // 创建时间相同的点评依次加一，使排序值不重复
                sort.officialArticleBookSort = createTimeStamp + same++
            }

            // 类型为 23 的点评，归属书籍设为其 bookId
            if (item.review?.type == 23 &&
                    item.review != null) {
                item.review?.belongBookId = item.review?.bookId
            }

            sort.updateOrReplace(db)
        }
        return super.saveReviewList(reviews, listVersion, reviewList, db)
    }
}
