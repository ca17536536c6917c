/*
 * Narrows the wonderful-review list of a book to one chapter. Its list info is stored under an id
 * built from the book's bookId and chapterUid, and it adds a chapterTotalCount kept in the
 * record's extraData. A response with synckey 0 and a nonzero totalCount writes totalCount and
 * chapterTotalCount straight away. The inherited path then runs: BookReviewList's handling,
 * followed by WonderfulBookReviewList's hasNewReviews flag. handleSaveListInfo later writes
 * synckey, totalCount and chapterTotalCount.
 */
package com.tencent.calvaza.review.book.model

import com.tencent.moai.database.sqlite.SQLiteDatabase
import com.tencent.calvaza.listinfo.ListInfoService
import com.tencent.calvaza.model.domain.ListInfoExtraData
import com.tencent.calvaza.modelComponent.networkDomain.IncrementalDataList
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.review.model.domain.ReviewItem

import kotlin.jvm.JvmStatic

class WonderfulBookChapterReviewList : WonderfulBookReviewList() {
    /**
     * If the caller never sets it, Int.MIN_VALUE goes into the list-info id as the chapter part.
     */
    var chapterUid = Int.MIN_VALUE
    var chapterTotalCount = 0

    override fun handleResponse(db: SQLiteDatabase): Boolean {
        // 同步 key 为 0 时, 直接更新目录总数
        book?.let {
            // Example: synckey 0 with totalCount 12 updates the record now; synckey 0 with
            // totalCount 0, or any nonzero synckey, skips this write.
            if (synckey == 0.toLong() && totalCount != 0) {
                WRKotlinService.of(ListInfoService::class.java)
                        .getListInfo(generateListInfoId(it.bookId, chapterUid))
                        .apply {
                            // Unqualified names inside apply are the ListInfo's fields; the this@
                            // qualifier reads this list's own values.
                            totalCount = this@WonderfulBookChapterReviewList.totalCount
                            extraData = ListInfoExtraData().apply {
                                chapterTotalCount = this@WonderfulBookChapterReviewList.chapterTotalCount
                            }
                        }.updateOrReplace(db)
            }
        }

        return super.handleResponse(db)
    }

    override fun handleSaveListInfo(db: SQLiteDatabase) {
        book?.let {
            WRKotlinService.of(ListInfoService::class.java)
                    .getListInfo(generateListInfoId(it.bookId, chapterUid))
                    .apply {
                        synckey = this@WonderfulBookChapterReviewList.synckey
                        totalCount = this@WonderfulBookChapterReviewList.totalCount
                        // A new ListInfoExtraData replaces the record's extraData on every save,
                        // with only chapterTotalCount set on it.
                        extraData = ListInfoExtraData().apply {
                            chapterTotalCount = this@WonderfulBookChapterReviewList.chapterTotalCount
                        }
                    }.updateOrReplace(db)
        }
    }

    companion object {
        @JvmStatic
        fun generateListInfoId(bookId: String, chapterUid: Int): String {
            // Unlike the top chapter list, the class argument here is this chapter class itself.
            return IncrementalDataList.generateListInfoId(ReviewItem::class.java, WonderfulBookChapterReviewList::class.java, bookId, chapterUid)
        }
    }
}
