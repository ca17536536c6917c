/*
 * Holds one fetched page of light-read reviews for a book and writes it to SQLite in a single
 * transaction. handleResponse saves each review's data row and review, then a has-more row
 * (listType 100), the list sync key and, for list type 2 only, a star-flags row (listType 101).
 * The stored list type is narrowed to 100000, 500000, 999999 or 2, while the list-info id uses the
 * raw field.
 */
package com.tencent.calvaza.bookdetailservice.model

import com.tencent.moai.database.sqlite.SQLiteDatabase
import com.tencent.calvaza.kvDomain.customize.BookLightReadData
import com.tencent.calvaza.review.model.domain.ReviewItem
import com.tencent.calvaza.listinfo.ListInfoService
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.BookLightRead
import com.tencent.calvaza.model.domain.BookReview
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.serviceholder.ServiceHolder
import com.tencent.calvaza.util.ValidateHelper

class BookLightReadList {

    var reviews: MutableList<BookLightReadData> = ArrayList()
    /**
     * Raw list type as set by the caller; the default -1 would fail the positive check in
     * generateListInfoId.
     */
    var listType = -1
    /**
     * Zero or less means handleSaveListInfo writes nothing.
     */
    var synckey: Long = 0
    var bookId: String? = null
    /**
     * Written into just one has-more flag, chosen by listType in handleSaveHasMore.
     */
    var reviewsHasMore: Boolean = false
    /**
     * These three flags are only written by handleSaveHasStar.
     */
    var reviewsHas5Star: Boolean = false
    var reviewsHas1Star: Boolean = false
    var reviewsHasRecent: Boolean = false

    /**
     * Copies the listed Book fields onto a fresh BookReview; every other field keeps its default.
     */
    private fun convertFromBook(b: Book): BookReview =
            BookReview().apply {
                bookId = b.bookId
                title = b.title
                bookStatus = b.bookStatus
                version = b.version
                author = b.author
                cover = b.cover
                format = b.format
                soldout = b.soldout
                star = b.star
                intro = b.intro
                payType = b.payType
            }

    private fun handleSaveHasMore(writableDatabase: SQLiteDatabase) {
        val bookLightRead = BookLightRead()
        // The flag is set only if the page has reviews or listType is 2; e.g. an empty page with
        // listType 100000 still saves the row, but without oneStarReviewHasMore set.
        if (!reviews.isEmpty() || listType == 2) {
            when (listType) {
                100000 -> {
                    bookLightRead.oneStarReviewHasMore = reviewsHasMore
                }
                500000 -> {
                    bookLightRead.fiveStarReviewHasMore = reviewsHasMore
                }
                999999 -> {
                    bookLightRead.recentReviewHasMore = reviewsHasMore
                }
                else -> {
                    bookLightRead.reviewHasMore = reviewsHasMore
                }
            }
        }
        bookLightRead.bookId = bookId
        bookLightRead.idx = 0
        // Fixed idx 0 and listType 100 keep this row apart from the review rows, which carry the
        // narrowed list type.
        bookLightRead.listType = 100

        bookLightRead.updateOrReplace(writableDatabase)
    }

    private fun handleSaveHasStar(writableDatabase: SQLiteDatabase) {
        if (isNotEmpty) {
            val bookLightRead = BookLightRead()
            bookLightRead.fiveStarReviewHasMore = reviewsHas5Star
            bookLightRead.oneStarReviewHasMore = reviewsHas1Star
            bookLightRead.recentReviewHasMore = reviewsHasRecent
            bookLightRead.bookId = bookId
            bookLightRead.idx = 0
            bookLightRead.listType = 101
            bookLightRead.updateOrReplace(writableDatabase)
        }
    }

    /**
     * Copies counts and lecture fields from reivewData onto data, tags it with the narrowed
     * listType and this list's bookId, saves it, then saves the review itself.
     */
    private fun saveBookLightRead(writableDatabase: SQLiteDatabase,
                                  data: BookLightReadData, reivewData: ReviewItem, listType: Int) {

        data.reviewData = reivewData.review
        data.totalRepostsCount = reivewData.totalRepostsCount
        data.totalRefsCount = reivewData.totalRefsCount
        data.totalLikesCount = reivewData.totalLikesCount
        data.totalLecturesCount = reivewData.totalLecturesCount
        data.totalAuInterval = reivewData.totalAuInterval
        data.totalCommentsCount = reivewData.totalCommentsCount
        data.lectureReviewIds = reivewData.lectureReviewIds
        data.lectureStatus = reivewData.lectureStatus
        data.lectureType = reivewData.lectureType
        data.listType = listType
        data.bookId = bookId
        data.updateOrReplaceAll(writableDatabase)

        saveReview(writableDatabase, reivewData)
    }

    private fun saveReview(writableDatabase: SQLiteDatabase, reviewWrap: ReviewItem) {
        val review = reviewWrap.review

        review?.let {
            // 这里要预更新一下点赞数和评论数
            reviewWrap.setReviewLikesCount(it)
            reviewWrap.setReviewCommentsCount(it)
            it.updateOrReplace(writableDatabase)

            // Extra review details go through the review service, keyed by the saved review's
            // reviewId.
            ServiceHolder.singleReviewService().updateReviewExtra(it.reviewId, reviewWrap.reviewLectureExtra,
                    it.refMpInfo, it.magazine)
        }
    }

    /**
     * Any exception skips setTransactionSuccessful, so none of the writes are committed, yet the
     * result still only says whether reviews is non-empty.
     */
    fun handleResponse(wdb: SQLiteDatabase): Boolean {
        wdb.beginTransactionNonExclusive()
        try {
            // This local shadows the field, e.g. listType 3 is stored as 2; handleSaveHasMore and
            // handleSaveListInfo still read the field.
            val listType = if (listType == 100000 || listType == 500000 || listType == 999999) listType else 2
            reviews.forEach {
                val replyData = it
                val review = it.review
                if (review != null) {
                    saveBookLightRead(wdb, replyData, review, listType)
                }
            }
            handleSaveHasMore(wdb)
            handleSaveListInfo(wdb)
            // Uses the field, so star flags are saved only when it is exactly 2, not for other
            // types narrowed to 2.
            if (this.listType == 2) {
                handleSaveHasStar(wdb)
            }
            wdb.setTransactionSuccessful()
        } catch (ex: Exception) {
        } finally {
            wdb.endTransaction()
        }
        return !reviews.isEmpty()
    }

    /**
     * Uses the raw field listType for the id, e.g. bookId "b1" with listType 500000 gives
     * "NewBookLightReadList_b1_500000".
     */
    fun handleSaveListInfo(wdb: SQLiteDatabase) {
        val listid_bookId = bookId
        if (listid_bookId != null && synckey > 0) {
            val listInfoService = WRKotlinService.of(ListInfoService::class.java)
            val listInfo = listInfoService.getListInfo(generateListInfoId(listid_bookId, listType))
            listInfo.synckey = synckey
            listInfo.updateOrReplace(wdb)
        }
    }

    val isNotEmpty: Boolean
        get() = !reviews.isEmpty()

    override fun toString(): String {
        return "{listType:$listType,reviews=" + this.reviews.size + "}"
    }

    companion object {

        fun generateListInfoId(bookId: String, listType: Int): String {
            ValidateHelper.assertInDebug("illegal type", listType > 0)
            return "NewBookLightReadList_" + bookId + "_" + listType
        }
    }
}
