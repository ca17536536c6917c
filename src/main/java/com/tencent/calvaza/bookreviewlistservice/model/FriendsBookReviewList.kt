/*
 * Friend review list of a whole book, and the base of the chapter and rating lists. While saving,
 * each review gets a FriendBookReviewListSort row whose factor comes from
 * BookReviewSortFactorCalculator, and the synckey and total count go to this book's list info. A
 * reset deletes every cached friend review of the book. Both steps do nothing while book is null.
 */
package com.tencent.calvaza.bookreviewlistservice.model

import com.tencent.moai.database.sqlite.SQLiteDatabase
import com.tencent.calvaza.review.model.domain.ReviewItem
import com.tencent.calvaza.listinfo.ListInfoService
import com.tencent.calvaza.model.domain.FriendBookReviewListSort
import com.tencent.calvaza.model.domain.Review
import com.tencent.calvaza.modelComponent.networkDomain.IncrementalDataList
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.serviceholder.ServiceHolder

open class FriendsBookReviewList : BookReviewList() {

    override fun handleReviewSort(db: SQLiteDatabase, review: Review, index: Int) {
        val bookReviewSort = FriendBookReviewListSort()
        bookReviewSort.reviewId = review.reviewId
        // This factor is what sqlQueryFriendBookReviewsByBookIdInTimes sorts on, in ascending
        // order.
        bookReviewSort.sortingFactor = calculateSortFactor(review)
        bookReviewSort.updateOrReplace(db)
    }

    override fun handleSaveListInfo(db: SQLiteDatabase) {
        val book = book ?: return
        val listInfoService = WRKotlinService.of(ListInfoService::class.java)
        val listInfo = listInfoService.getListInfo(generateListInfoId(book.bookId))
        listInfo.synckey = synckey
        listInfo.setTotalCount(totalCount)
        listInfo.updateOrReplace(db)
    }

    override fun resetReviewListData() {
        val book = book ?: return
        ServiceHolder.bookReviewListService().deleteAllBookFriendReview(book.bookId)
    }

    /**
     * Bit 8 matches the mask that the friend SQL queries and deletions filter on.
     */
    override fun getReviewListAttr(): Int {
        return 8
    }

    companion object {
        /**
         * Public mutable field: changing it changes the keys of sort rows written afterwards, not
         * of existing rows.
         */
        @JvmField
        var chapterSortFactor: Long = 10000000

        fun calculateSortFactor(review: Review): Long {
            return BookReviewSortFactorCalculator.calculateSortFactor(review, chapterSortFactor)
        }

        @JvmStatic
        fun generateListInfoId(bookId: String): String {
            return IncrementalDataList.generateListInfoId(
                    ReviewItem::class.java,
                    FriendsBookReviewList::class.java, bookId)
        }
    }
}
