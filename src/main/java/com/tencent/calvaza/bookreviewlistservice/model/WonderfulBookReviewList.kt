/*
 * Extends BookReviewList for a book's wonderful reviews. After the base response handling, it can
 * flag the book as having new reviews. It also writes one sort-factor row for each review it is
 * handed, and saves the list's synckey and total count under an id built from the book id.
 */
package com.tencent.calvaza.bookreviewlistservice.model

import com.tencent.moai.database.sqlite.SQLiteDatabase
import com.tencent.calvaza.bookservice.model.BookServiceInterface
import com.tencent.calvaza.review.model.domain.ReviewItem
import com.tencent.calvaza.listinfo.ListInfoService
import com.tencent.calvaza.model.domain.Review
import com.tencent.calvaza.model.domain.WonderfulReviewListSort
import com.tencent.calvaza.modelComponent.networkDomain.IncrementalDataList
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.serviceholder.ServiceHolder

open class WonderfulBookReviewList : BookReviewList() {
    companion object {
        /**
         * Passed to BookReviewSortFactorCalculator for every review sorted here; it is a mutable
         * JvmField, so a change affects only factors computed afterwards.
         */
        @JvmField var chapterSortFactor: Long = 10000000L
        @JvmStatic
        fun generateListInfoId(bookId: String): String {
            // The same bookId always yields the same id, which handleSaveListInfo uses to load and
            // update this list's info row.
            return IncrementalDataList.generateListInfoId(ReviewItem::class.java, WonderfulBookReviewList::class.java, bookId)
        }
    }
    override fun handleResponse(db: SQLiteDatabase): Boolean {
        val success = super.handleResponse(db)
        // The flag is only ever set here, never cleared, and nothing happens when book is null;
        // the base result is returned unchanged either way.
        if (hasNewReviews) {
            book?.let {
                (ServiceHolder.bookService() as BookServiceInterface).updateBookHasNewReviews(it.id, true)
            }
        }
        return success
    }

    override fun getReviewListAttr(): Int {
        return 32
    }

    override fun handleReviewSort(db: SQLiteDatabase, review: Review, index: Int) {
        val wonderfulReviewListSort = WonderfulReviewListSort()
        wonderfulReviewListSort.reviewId = review.reviewId
        wonderfulReviewListSort.sortingFactor = BookReviewSortFactorCalculator.calculateSortFactor(review, chapterSortFactor)
        wonderfulReviewListSort.updateOrReplace(db)
    }

    override fun handleSaveListInfo(db: SQLiteDatabase) {
        // With no book there is no id to build, so no list info is saved.
        book?.let { book ->
            val listInfo = WRKotlinService.of(ListInfoService::class.java).getListInfo(Companion.generateListInfoId(book.bookId))
            listInfo.synckey = synckey
            listInfo.totalCount = totalCount

            listInfo.updateOrReplace(db)
        }
    }
}
