/*
 * Friends' review list for a book. For each review it writes a FriendBookReviewListSort row whose
 * factor orders reviews by chapter and then by range start. It saves synckey and total count in
 * list info keyed by the book id, and its reset deletes all of that book's friend reviews. The
 * chapter and rating subclasses reuse the sorting but override where list info is saved.
 */
package com.tencent.calvaza.review.book.model

import com.tencent.moai.database.sqlite.SQLiteDatabase
import com.tencent.calvaza.listinfo.ListInfoService
import com.tencent.calvaza.model.domain.FriendBookReviewListSort
import com.tencent.calvaza.model.domain.Review
import com.tencent.calvaza.modelComponent.networkDomain.IncrementalDataList
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.review.model.BookReviewList
import com.tencent.calvaza.review.model.domain.ReviewItem

open class FriendsBookReviewList internal constructor() : BookReviewList(), BookReviewSortFactorCalculator {


    override fun handleReviewSort(db: SQLiteDatabase, review: Review, k: Int) {
        val sort = FriendBookReviewListSort()
        sort.reviewId = review.reviewId
        sort.sortingFactor = BookReviewSortFactorCalculator.calculateSortFactor(review, chapterSortFactor);
        sort.updateOrReplace(db)
    }

    override fun handleSaveListInfo(db: SQLiteDatabase) {
        val book = book
        if (book != null) {
            val service = WRKotlinService.of(ListInfoService::class.java)
            val listInfo = service.getListInfo(generateListInfoId(book.bookId))
            listInfo.synckey = synckey
            listInfo.totalCount = totalCount
            listInfo.updateOrReplace(db)
        }
    }

    override fun resetReviewListData() {
        val book = book
        if (book != null) {
            val service = WRKotlinService.of(BookReviewListService::class.java)
            service.deleteAllBookFriendReview(book.bookId)
        }
    }

    override fun getReviewListAttr() = 8

    companion object {

        @JvmField
        var chapterSortFactor = 10000000L

        @JvmStatic
        fun calculateSortFactor(r: Review): Long = BookReviewSortFactorCalculator.calculateSortFactor(r, chapterSortFactor)

        @JvmStatic
        fun generateListInfoId(bookId: String): String {
            return IncrementalDataList.generateListInfoId(ReviewItem::class.java, FriendsBookReviewList::class.java, bookId)
        }
    }
}
