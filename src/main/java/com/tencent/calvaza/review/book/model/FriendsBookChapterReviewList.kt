/*
 * Narrows the friends' review list to a single chapter: list info and deletions are keyed by both
 * bookId and chapterUid rather than by bookId alone, while sorting and list attributes come from
 * FriendsBookReviewList.
 */
package com.tencent.calvaza.review.book.model

import com.tencent.moai.database.sqlite.SQLiteDatabase
import com.tencent.calvaza.listinfo.ListInfoService
import com.tencent.calvaza.modelComponent.networkDomain.IncrementalDataList
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.review.model.domain.ReviewItem

class FriendsBookChapterReviewList internal constructor() : FriendsBookReviewList() {
    /**
     * Stays Int.MIN_VALUE until set; if left unset, the ids and deletions use that value.
     */
    var chapterUid = Int.MIN_VALUE
    override fun handleSaveListInfo(db: SQLiteDatabase) {
        val book = book
        if (book != null) {
            val service = WRKotlinService.of(ListInfoService::class.java)
            val listInfo = service.getListInfo(generateListInfoId(book.bookId, chapterUid))
            listInfo.synckey = synckey
            listInfo.totalCount = totalCount
            listInfo.updateOrReplace(db)
        }
    }

    override fun resetReviewListData() {
        val book = book
        if (book != null) {
            val service = WRKotlinService.of(BookReviewListService::class.java)
            service.deleteAllBookChapterFriendReview(book.bookId, chapterUid)
        }
    }

    companion object {
        @JvmStatic
        fun generateListInfoId(bookId: String, chapterUid: Int): String {
            // Putting chapterUid in the id gives each chapter its own synckey and total count,
            // kept apart from the whole-book friends list.
            return IncrementalDataList.generateListInfoId(ReviewItem::class.java, FriendsBookChapterReviewList::class.java, bookId, chapterUid)
        }
    }
}
