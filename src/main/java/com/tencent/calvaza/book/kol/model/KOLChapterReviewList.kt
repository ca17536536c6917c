/*
 * Narrows the KOL review list to one chapter of a book. It reports its own list attribute, and
 * when saving it stores synckey and totalCount in a list info record keyed by both book id and
 * chapter uid instead of book id alone.
 */
package com.tencent.calvaza.book.kol.model

import com.tencent.moai.database.sqlite.SQLiteDatabase
import com.tencent.calvaza.listinfo.ListInfoService
import com.tencent.calvaza.modelComponent.networkDomain.IncrementalDataList
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.review.model.domain.ReviewItem

class KOLChapterReviewList : KOLReviewList() {

    /**
     * Integer.MIN_VALUE marks an unset chapter, and handleSaveListInfo saves nothing while it
     * holds.
     */
    var chapterUid: Int = Integer.MIN_VALUE

    override fun getReviewListAttr(): Int {
        return 1048576
    }

    override fun handleSaveListInfo(db: SQLiteDatabase) {
        // The local copy lets the mutable property smart-cast to non-null.
        val bookId = bookId
        if (bookId != null && chapterUid != Integer.MIN_VALUE) {
            // The record is fetched by its generated id, updated, and written back with
            // updateOrReplace.
            val listInfo = WRKotlinService.of(ListInfoService::class.java).getListInfo(generateListInfoId(bookId, chapterUid))
            listInfo.setSynckey(synckey)
            listInfo.totalCount = totalCount
            listInfo.updateOrReplace(db)
        }
    }

    companion object {

        fun generateListInfoId(bookId: String, chapterUid: Int): String {
            return IncrementalDataList.generateListInfoId(ReviewItem::class.java, KOLChapterReviewList::class.java, bookId, chapterUid)
        }
    }
}
