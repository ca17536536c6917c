/*
 * Holds one chapter's incremental list of reviews, along with an optional single review and a
 * share count. When a response is handled, the share count is written onto that review and saved
 * before the base handling runs. The synckey is stored in a list-info record keyed by book id and
 * chapter uid.
 */
package com.tencent.calvaza.review.book.model

import com.tencent.moai.database.sqlite.SQLiteDatabase
import com.tencent.calvaza.book.ReaderManager
import com.tencent.calvaza.model.domain.IncrementalDataList
import com.tencent.calvaza.model.domain.Review
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.review.model.SingleReviewService
import com.tencent.calvaza.review.model.domain.ReviewItem

class ChapterReview : IncrementalDataList<Review>() {

    var bookId: String? = null
    var chapterUid: Int? = null
    var review: ReviewItem? = null
    var shareCount: Int = 0

    //将分享数量一起保存到该条书评
    override fun handleResponse(db: SQLiteDatabase): Boolean {
        review?.let {
            WRKotlinService.of(SingleReviewService::class.java).apply {
                it.chapterShareCount = shareCount
                saveReview(it)
            }
        }
        return super.handleResponse(db)
    }

    protected override fun handleSaveListInfo(db: SQLiteDatabase) {
        // If either id is missing, no list-info id can be built, so the synckey is not saved.
        val bookId = bookId ?: return
        val chapterUid = chapterUid ?: return
        val listInfo = ReaderManager.getInstance().getListInfo(generateListInfoId(bookId, chapterUid))
        listInfo.synckey = synckey
        listInfo.updateOrReplace(db)
    }

    override fun handleUpdated(database: SQLiteDatabase?, oldData: List<Review>?): Boolean {
        // Returns false for any input.
        return false
    }

    companion object {
        /**
         * Combines the Review and ChapterReview classes with the book and chapter, so each chapter
         * gets its own list-info record.
         */
        fun generateListInfoId(bookId: String, chapterUid: Int): String = IncrementalDataList.generateListInfoId(Review::class.java, ChapterReview::class.java, bookId, chapterUid)
    }

}
