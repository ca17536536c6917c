/*
 * Keeps the wonderful reviews of one book. BookReviewList does the response handling, after which
 * the book is flagged as having new reviews when hasNewReviews is set. Each review's sort factor
 * comes from BookReviewSortFactorCalculator with the shared chapterSortFactor. Synckey and
 * totalCount are saved to a list-info record keyed by the book's bookId. Nothing is flagged or
 * saved while book is null.
 */
package com.tencent.calvaza.review.book.model

import com.tencent.moai.database.sqlite.SQLiteDatabase
import com.tencent.calvaza.book.BookService
import com.tencent.calvaza.listinfo.ListInfoService
import com.tencent.calvaza.model.domain.Review
import com.tencent.calvaza.model.domain.WonderfulReviewListSort
import com.tencent.calvaza.modelComponent.networkDomain.IncrementalDataList
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.review.model.BookReviewList
import com.tencent.calvaza.review.model.domain.ReviewItem

import kotlin.jvm.JvmField
import kotlin.jvm.JvmStatic

open class WonderfulBookReviewList : BookReviewList(), BookReviewSortFactorCalculator {

    override fun handleResponse(db: SQLiteDatabase): Boolean {
        // The base handling runs first and its result is returned unchanged; the hasNewReviews
        // check runs only after it.
        val superResult = super.handleResponse(db)

        // The flag is set through BookService with book.id, while the list-info id uses
        // book.bookId.
        if (hasNewReviews) {
            // 有新的精彩书评
            book?.let { bookInList ->
                WRKotlinService.of(BookService::class.java).updateBookHasNewReviews(bookInList.id, true)
            }
        }

        return superResult
    }

    override fun handleReviewSort(db: SQLiteDatabase, review: Review, index: Int) {
        WonderfulReviewListSort().apply {
            reviewId = review.reviewId
            // chapterSortFactor is a public mutable companion field, (1e7).toLong() = 10000000 by
            // default, so changing it alters the factor for every later review in every instance.
            sortingFactor = BookReviewSortFactorCalculator.calculateSortFactor(review, chapterSortFactor)
        }.updateOrReplace(db)
    }

    override fun handleSaveListInfo(db: SQLiteDatabase) {
        book?.let {
            WRKotlinService.of(ListInfoService::class.java)
                    .getListInfo(generateListInfoId(it.bookId))
                    .apply {
                        // Only synckey and totalCount are copied here; hasMore is not stored,
                        // unlike in TopBookReviewList.
                        synckey = this@WonderfulBookReviewList.synckey
                        totalCount = this@WonderfulBookReviewList.totalCount
                    }.updateOrReplace(db)
        }
    }

    override fun getReviewListAttr(): Int {
        return 32
    }

    companion object {

        /**
         * 两个章节的排序因子
         */
        @JvmField
        var chapterSortFactor = (1e7).toLong()

        @JvmStatic
        fun generateListInfoId(bookId: String): String {
            return IncrementalDataList.generateListInfoId(ReviewItem::class.java, WonderfulBookReviewList::class.java, bookId)
        }
    }
}
