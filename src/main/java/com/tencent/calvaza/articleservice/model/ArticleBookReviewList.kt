/*
 * Stores a book's article reviews so they can be listed in creation-time order and loaded again
 * later. saveReviewList writes one CommonReviewSort row per review and then hands the list to the
 * parent save. handleSaveListInfo records the sync key and any positive offset under the ID from
 * generateListInfoId, and clearAll deletes the book's stored reviews. clearAll and
 * handleSaveListInfo do nothing while bookId is null.
 */
package com.tencent.calvaza.articleservice.model

import com.tencent.moai.database.sqlite.SQLiteDatabase
import com.tencent.calvaza.review.model.domain.ReviewItem
import com.tencent.calvaza.listinfo.ListInfoService
import com.tencent.calvaza.model.domain.ListInfoExtraData
import com.tencent.calvaza.model.domain.CommonReviewSort
import com.tencent.calvaza.modelComponent.networkDomain.IncrementalDataList
import com.tencent.calvaza.network.WRKotlinService.Companion.of
import com.tencent.calvaza.review.model.ReviewList
import com.tencent.calvaza.serviceholder.ServiceHolder

class ArticleBookReviewList : ArticleReviewList() {

    var bookId: String? = null

    /**
     * Saved only when positive, so zero leaves any stored offset unchanged.
     */
    var offset: Int = 0

    override fun clearAll(db: SQLiteDatabase) {
        val reviewIdList = arrayListOf<Int>()
        bookId?.let {
            // Integer.MAX_VALUE is passed as the count so the lookup is not cut short before the
            // batch delete.
            for (item in of<ArticleService>().getArticleBookReviewListFromDB(it, Integer.MAX_VALUE)) {
                reviewIdList.add(item.id)
            }
            ServiceHolder.singleReviewService().deleteReviews(reviewIdList, getReviewListAttr())
        }
    }

    override fun handleSaveListInfo(db: SQLiteDatabase) {
        bookId?.let {
            of<ListInfoService>().getListInfo(generateListInfoId(it)).let {
                it.synckey = synckey
                if (offset > 0) {
                    // extraData may be null on a new list info, so it is created before the offset
                    // is set.
                    it.extraData = it.extraData ?: ListInfoExtraData()
                    it.extraData.offset = offset
                }
                it.updateOrReplace(db)
            }
        }
    }

    override fun saveReviewList(reviews: List<ReviewItem>, reviewListAttr: Int, reviewList: ReviewList, db: SQLiteDatabase): Boolean {
        var lastCreateTime: Long = 0
        var sortOffset: Long = 1
        // Reviews are walked from last to first. If their times in that order are 1000, 1000,
        // 1000, 2000, the sort values are 1000, 1001, 1002, 2000.
        var i = reviews.size - 1
        while (i > -1) {
            val reviewItem = reviews[i]
            reviewItem.let {
                val reviewSort = CommonReviewSort().apply {
                    reviewId = reviewItem.reviewId
                }
                // Reviews sharing a creation time get consecutive sort values.
                if (lastCreateTime != reviewItem.review?.createTime?.time) {
                    lastCreateTime = reviewItem.review?.createTime?.time ?: 0
                    reviewSort.officialArticleBookSort = lastCreateTime
                    sortOffset = 1
                } else {
                    reviewSort.officialArticleBookSort = lastCreateTime + sortOffset
                    sortOffset++
                }
                // Type 23 reviews get their bookId copied into belongBookId before the parent
                // save.
                if (reviewItem.review?.type == 23) {
                    reviewItem.review?.belongBookId = reviewItem.review?.bookId
                }
                reviewSort.updateOrReplace(db)
            }
            i--
        }
        return super.saveReviewList(reviews, reviewListAttr, reviewList, db)
    }

    companion object {
        fun generateListInfoId(bookId: String): String {
            return IncrementalDataList.generateListInfoId(ReviewItem::class.java, ArticleBookReviewList::class.java, bookId)
        }
    }
}
