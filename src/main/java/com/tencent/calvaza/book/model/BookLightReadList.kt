/*
 * Holds one book's client-side light-read lists (reviews, lectures, similar-read books and
 * official-account articles), keyed by the integer list types 2 to 5, and writes them to SQLite.
 * Once the lists and has-more flags are filled, handleResponse persists each entry, then one
 * has-more row, then the sync key. For types 4 and 5 a separate reload list holds the slice shown
 * in the UI. reloadNewData rotates that slice forward through the full list by count items, and
 * getUIList returns it in place of the full list.
 */
package com.tencent.calvaza.book.model

import com.tencent.moai.database.sqlite.SQLiteDatabase
import com.tencent.calvaza.book.ReaderManager
import com.tencent.calvaza.model.domain.BookLightRead
import com.tencent.calvaza.model.domain.BookReview
import com.tencent.calvaza.model.domain.Review
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.review.model.SingleReviewService
import com.tencent.calvaza.review.model.domain.ReviewItem

/**
 * model on client
 */

class BookLightReadList {

    /**
     * model for book read in client
     */
    class BookLightReadData : BookLightRead() {
        /**
         * Review payload for entries of types 2, 3 and 5; handleResponse skips any entry where it
         * is null.
         */
        var review: ReviewItem? = null
        /**
         * Books for a type-4 entry; handleResponse writes nothing for an entry whose list is
         * empty.
         */
        var similar = mutableListOf<BookInfoItem>()
    }

    class BookInfoItem {
        var bookInfo: BookReview? = null
        var readingCount: Int = 0
        var star: Int = 0
        var type: Int = 0
    }

    var bookId: String? = null
    /**
     * Written to the list-info record only when greater than zero.
     */
    var synckey: Long = 0

    var reviewsHasMore = false
    var lecturesHasMore = false
    var similarsHasMore = false
    var mpArticlesHasMore = false

    var reviews = mutableListOf<BookLightReadData>()
    var lectures = mutableListOf<BookLightReadData>()
    var similars = mutableListOf<BookLightReadData>()
    var mpArticles = mutableListOf<BookLightReadData>()

    /**
     * UI slices for types 5 and 4; reloadNewData replaces their contents and getUIList returns
     * them.
     */
    var reloadMpArticles = mutableListOf<BookLightReadData>()
    var reloadSimilars = mutableListOf<BookLightReadData>()
    var similarReload = true//只缓存一次读过这本书的人也读过
    var mpArticleReload = true//只缓存一次公众号相关


    /**
     * Only types 4 and 5 are handled. A type is handled only when its shown slice is non-empty and
     * shorter than the full list, and the slice's last item is found in the full list by indexOf,
     * so by equals. Otherwise nothing changes. Example: full list of 10, last shown item at index
     * 8, count 3: from is 9 and to is 12, which exceeds 10, so index 9 is taken, then readd = 3 -
     * 1 = 2 items from the start, giving indices 9, 0, 1.
     */
    fun reloadNewData(count: Int, listType: Int) {
        var oldList: MutableList<BookLightReadData>? = null
        when (listType) {
            4 -> oldList = reloadSimilars
            5 -> oldList = reloadMpArticles
        }
        val list = getDataList(listType)
        if (oldList != null) {
            var from: Int
            var to: Int
            if (!oldList.isEmpty() && oldList.size < list.size) {
                val startIndex = list.indexOf(oldList.last())
                if (startIndex != -1) {
                    // continue right after the last item currently shown, wrapping around
                    from = (startIndex + 1) % list.size
                    to = from + count
                    if (to > list.size) {
                        oldList.clear()
                        oldList.addAll(list.subList(from, list.size))
                        // Number of items still missing after reaching the end of the list, taken
                        // from its front.
                        val readd = count - (list.size - from)
                        oldList.addAll(list.subList(0, readd))
                    } else {
                        oldList.clear()
                        oldList.addAll(list.subList(from, to))
                    }
                }
            }
        }
    }

    /**
     * Types 4 and 5 give the rotating UI slice; other types give the full list from getDataList.
     */
    fun getUIList(listType: Int): MutableList<BookLightReadData> {
        return when (listType) {
            4 -> reloadSimilars
            5 -> reloadMpArticles
            else -> getDataList(listType)
        }
    }

    /**
     * Types 2 to 5 map to the stored lists; any other type gets a new empty list, so additions to
     * it are not kept.
     */
    fun getDataList(listType: Int): MutableList<BookLightReadData> {
        return when (listType) {
            2 -> reviews
            3 -> lectures
            4 -> similars
            5 -> mpArticles
            else -> mutableListOf()
        }
    }

    fun listTypeHasMore(listType: Int): Boolean {
        return when (listType) {
            2 -> reviewsHasMore
            3 -> lecturesHasMore
            4 -> similarsHasMore
            5 -> mpArticlesHasMore
            else -> false
        }
    }

    /**
     * Types outside 2 to 5 are ignored.
     */
    fun setListTypeHasMore(listType: Int, has: Boolean) {
        when (listType) {
            2 -> reviewsHasMore = has
            3 -> lecturesHasMore = has
            4 -> similarsHasMore = has
            5 -> mpArticlesHasMore = has
        }
    }

    /**
     * Copies counts and lecture fields from the item into the row, tags it with the list type and
     * bookId, and writes it. It then writes the review itself through saveReview.
     */
    private fun saveBookLightRead(
            db: SQLiteDatabase,
            readData: BookLightReadData,
            lightReadItem: ReviewItem,
            lightReadType: Int) {
        readData.setReviewData(lightReadItem.review as Review)
        readData.totalRepostsCount = lightReadItem.totalRepostsCount
        readData.totalRefsCount = lightReadItem.totalRefsCount
        readData.totalLikesCount = lightReadItem.totalLikesCount
        readData.totalLecturesCount = lightReadItem.totalLecturesCount
        readData.totalAuInterval = lightReadItem.totalAuInterval
        readData.totalCommentsCount = lightReadItem.totalCommentsCount
        readData.setLectureReviewIds(lightReadItem.lectureReviewIds)
        readData.setLectureStatus(lightReadItem.lectureStatus)
        readData.setLectureType(lightReadItem.lectureType)
        readData.setListType(lightReadType)
        readData.setBookId(bookId)
        readData.updateOrReplaceAll(db)
        saveReview(db, lightReadItem)
    }

    /**
     * Returns true when any of the four lists has entries, the same test as isNotEmpty.
     */
    fun handleResponse(db: SQLiteDatabase): Boolean {
        var hasData = false

        //保存所有数据
        for (data in reviews) {
            val item = data.review
            if (item != null) {
                saveBookLightRead(db, data, item, 2)
            }
        }

        for (data in lectures) {
            val item = data.review
            if (item != null) {
                saveBookLightRead(db, data, item, 3)
            }
        }

        for (data in similars) {
            val otherBooks = mutableListOf<BookReview>()
            if (!data.similar.isEmpty()) {
                val list = data.similar
                for (bookInfoItem in list) {
                    val bookInfo = bookInfoItem.bookInfo ?: continue
                    // type is set before the book's own write; readingCount and star are set after
                    // it, on the same object handed to setSimilarBooks.
                    bookInfo.type = bookInfoItem.type
                    bookInfo.updateOrReplace(db)
                    bookInfo.readingCount = bookInfoItem.readingCount
                    bookInfo.star = bookInfoItem.star
                    otherBooks.add(bookInfo)
                }
                data.setBookId(bookId)
                data.setSimilarBooks(otherBooks)
                data.setListType(4)
                data.updateOrReplaceAll(db)
            }
        }

        for (data in mpArticles) {
            val item = data.review
            if (item != null) {
                saveBookLightRead(db, data, item, 5)
            }
        }
        //保存hasMore
        handleSaveHasMore(db)
        handleSaveListInfo(db)
        hasData = !reviews.isEmpty() || !lectures.isEmpty()
                || !similars.isEmpty() || !mpArticles.isEmpty()
        return hasData
    }

    /**
     * Stores the has-more flags in one row with list type 100 and idx 0. A flag is set only when
     * its list is non-empty, and nothing is written when all four lists are empty.
     */
    private fun handleSaveHasMore(db: SQLiteDatabase) {
        if (isNotEmpty()) {
            val readData = BookLightRead()
            if (reviews.size > 0) {
                readData.setReviewHasMore(reviewsHasMore)
            }
            if (lectures.size > 0) {
                readData.setLectureHasMore(lecturesHasMore)
            }
            if (similars.size > 0) {
                readData.setSimilarHasMore(similarsHasMore)
            }
            if (mpArticles.size > 0) {
                readData.setMpArticleHasMore(mpArticlesHasMore)
            }
            readData.setBookId(bookId)
            readData.setIdx(0)
            readData.setListType(100)
            readData.updateOrReplace(db)
        }
    }

    /**
     * Needs a non-null bookId and a positive synckey. The record id comes from generateListInfoId;
     * for example, bookId 123 gives BookLightReadList_123.
     */
    fun handleSaveListInfo(db: SQLiteDatabase) {
        if (bookId != null) {
            if (this.synckey > 0) {
                val listInfo = ReaderManager.getInstance().getListInfo(generateListInfoId(bookId!!))
                listInfo.setSynckey(this.synckey)
                listInfo.updateOrReplace(db)
            }
        }
    }

    /**
     * Returns early when the item carries no review. Otherwise it copies the item's like and
     * comment counts onto the review before writing it, then passes the lecture extra, refMpInfo
     * and magazine to updateReviewExtra under the review's id.
     */
    private fun saveReview(db: SQLiteDatabase, reviewWithExtra: ReviewItem) {
        val pureReview = reviewWithExtra.review ?: return

        reviewWithExtra.setReviewLikesCount(pureReview)
        reviewWithExtra.setReviewCommentsCount(pureReview)

        pureReview.updateOrReplace(db)
        WRKotlinService.of(SingleReviewService::class.java).updateReviewExtra(
                pureReview.reviewId,
                reviewWithExtra.reviewLectureExtra,
                pureReview.refMpInfo,
                pureReview.magazine
        )
    }

    fun isNotEmpty(): Boolean {
        return !reviews.isEmpty() || !lectures.isEmpty()
                || !similars.isEmpty() || !mpArticles.isEmpty()
    }

    companion object {

        fun generateListInfoId(bookId: String): String {
            return "BookLightReadList_" + bookId
        }
    }
}
