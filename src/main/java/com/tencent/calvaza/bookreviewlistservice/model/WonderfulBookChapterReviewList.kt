/*
 * Narrows the wonderful-review list to one chapter, storing its paging state in a list-info record
 * keyed by bookId and chapterUid, with chapterTotalCount kept in ListInfoExtraData. When a reply
 * has no synckey, handleResponse writes the counts early, then defers to the inherited handling.
 * handleSaveListInfo writes synckey and counts. Both do nothing while book is null.
 */
package com.tencent.calvaza.bookreviewlistservice.model

import com.tencent.moai.database.sqlite.SQLiteDatabase
import com.tencent.calvaza.review.model.domain.ReviewItem
import com.tencent.calvaza.listinfo.ListInfoService
import com.tencent.calvaza.model.domain.ListInfoExtraData
import com.tencent.calvaza.modelComponent.networkDomain.IncrementalDataList
import com.tencent.calvaza.network.WRKotlinService

import kotlin.jvm.JvmStatic

class WonderfulBookChapterReviewList : WonderfulBookReviewList() {
    /**
     * Stays Int.MIN_VALUE until a caller assigns the chapter.
     */
    var chapterUid: Int = Int.MIN_VALUE
    var chapterTotalCount: Int = 0


    companion object {
        @JvmStatic
        fun generateListInfoId(bookId: String, chapterUid: Int): String {
            return IncrementalDataList.generateListInfoId(ReviewItem::class.java, WonderfulBookChapterReviewList::class.java, bookId, chapterUid)
        }
    }

    override fun handleSaveListInfo(db: SQLiteDatabase) {
        book?.apply {
            // hasMore is not written here, and the new ListInfoExtraData replaces any earlier
            // extra data.
            with(WRKotlinService.of(ListInfoService::class.java).getListInfo(generateListInfoId(bookId, chapterUid))) {
                synckey = this@WonderfulBookChapterReviewList.synckey
                totalCount = this@WonderfulBookChapterReviewList.totalCount
                extraData = ListInfoExtraData().apply {
                    chapterTotalCount = this@WonderfulBookChapterReviewList.chapterTotalCount
                }
                updateOrReplace(db)
            }
        }
    }


    override fun handleResponse(db: SQLiteDatabase): Boolean {
        book?.let { it ->
            if (synckey == 0L && totalCount != 0) {
                with(WRKotlinService.of(ListInfoService::class.java).getListInfo(generateListInfoId(it.bookId!!, chapterUid))) {
                    totalCount  = this@WonderfulBookChapterReviewList.totalCount
                    extraData = ListInfoExtraData().apply {
                        chapterTotalCount = this@WonderfulBookChapterReviewList.chapterTotalCount
                    }
                    updateOrReplace(db)
                }

            }
        }
        return super.handleResponse(db)
    }
}
