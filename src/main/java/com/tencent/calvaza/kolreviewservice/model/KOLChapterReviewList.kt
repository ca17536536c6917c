/*
 * A chapter-scoped variant of KOLReviewList. It saves its sync state under an id built from both
 * bookId and chapterUid, so each chapter keeps its own synckey and totalCount, separate from the
 * whole-book list.
 */
package com.tencent.calvaza.kolreviewservice.model

import com.tencent.moai.database.sqlite.SQLiteDatabase
import com.tencent.calvaza.review.model.domain.ReviewItem
import com.tencent.calvaza.listinfo.ListInfoService
import com.tencent.calvaza.modelComponent.networkDomain.IncrementalDataList
import com.tencent.calvaza.network.WRKotlinService

class KOLChapterReviewList : KOLReviewList() {
    /**
     * Int.MIN_VALUE marks the chapter as unset. handleSaveListInfo skips saving while it still has
     * this value.
     */
    var chapterUid : Int = Int.MIN_VALUE

    /**
     * A different attribute from the parent's 0x80000, so chapter lists are told apart from book
     * lists.
     */
    override fun getReviewListAttr(): Int {
        return 0x100000
    }

    override fun handleSaveListInfo(db: SQLiteDatabase) {
        val bookId = this.bookId
        if (bookId == null || chapterUid == Int.MIN_VALUE) {
            return
        }
        val listInfo = WRKotlinService.of(ListInfoService::class.java).getListInfo(generateListInfoId(bookId, chapterUid))
        listInfo.synckey = synckey
        listInfo.totalCount = totalCount
        listInfo.updateOrReplace(db)
    }

    companion object {
        fun generateListInfoId(bookId: String, chapterUid: Int): String {
            return IncrementalDataList.generateListInfoId(ReviewItem::class.java, KOLChapterReviewList::class.java,
                    bookId, chapterUid)
        }
    }
}
