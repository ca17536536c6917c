/*
 * Friend review list for one chapter. It reuses the book-level sort rows, keeps its synckey and
 * total count under a list info id that includes chapterUid, and on reset deletes only that
 * chapter's friend reviews.
 */
package com.tencent.calvaza.bookreviewlistservice.model

import com.tencent.moai.database.sqlite.SQLiteDatabase
import com.tencent.calvaza.review.model.domain.ReviewItem
import com.tencent.calvaza.listinfo.ListInfoService
import com.tencent.calvaza.modelComponent.networkDomain.IncrementalDataList
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.serviceholder.ServiceHolder

class FriendsBookChapterReviewList : FriendsBookReviewList() {

    /**
     * Holds Integer.MIN_VALUE until SyncFriendsBookChapterReviewList stamps the requested chapter.
     */
    var chapterUid = Integer.MIN_VALUE

    override fun handleSaveListInfo(db: SQLiteDatabase) {
        val book = book ?: return
        val listInfoService = WRKotlinService.of(ListInfoService::class.java)
        val listInfo = listInfoService.getListInfo(generateListInfoId(book.bookId, chapterUid))
        listInfo.synckey = synckey
        listInfo.setTotalCount(totalCount)
        listInfo.updateOrReplace(db)
    }

    override fun resetReviewListData() {
        val book = book ?: return
        ServiceHolder.bookReviewListService().deleteAllBookChapterFriendReview(book.bookId, chapterUid)
    }

    companion object {
        @JvmStatic
        fun generateListInfoId(bookId: String, chapterUid: Int): String {
            return IncrementalDataList.generateListInfoId(
                    ReviewItem::class.java,
                    FriendsBookChapterReviewList::class.java, bookId, chapterUid)
        }
    }
}
