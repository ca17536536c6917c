/*
 * Narrows a best-mark list to one chapter of a book. Its list info is keyed by bookId together
 * with chapterUid. Before the inherited handleResponse writes anything, it decides whether the
 * whole chapter list must be cleared.
 */
package com.tencent.calvaza.bestmarkcontentservice.model

import com.tencent.moai.database.sqlite.SQLiteDatabase
import com.tencent.calvaza.listinfo.ListInfoService
import com.tencent.calvaza.model.domain.BestMarkContent
import com.tencent.calvaza.model.domain.ListInfo
import com.tencent.calvaza.modelComponent.network.IncrementalDataList
import com.tencent.calvaza.network.WRKotlinService

class ChapterBestBookMarkList: BestBookMarkList() {

    var chapterUid: String? = null

    /**
     * Returns null whenever bookId or chapterUid is missing, and handleResponse then treats the
     * old synckey as 0.
     */
    override fun getListInfo(): ListInfo? {
        val bookId = this.bookId
        if (bookId != null && chapterUid != null) {
            return WRKotlinService.of(ListInfoService::class.java).getListInfo(generateListInfoId(bookId, chapterUid!!))
        }
        return null
    }

    override fun onHandleData(content: BestMarkContent) {

    }

    override fun handleResponse(db: SQLiteDatabase): Boolean {
        val bookId = this.bookId
        if (bookId != null && chapterUid != null) {
            val listInfo = getListInfo()
            val oldSynckey = listInfo?.synckey ?: 0L
            // A stale local copy is cleared when the stored key is positive and differs from the
            // response. For example, stored 50 and response 80 sets isClearAll, while stored 0
            // leaves isClearAll unchanged.
            isClearAll = isClearAll || (oldSynckey > 0 && oldSynckey != synckey)
        }
        return super.handleResponse(db)
    }

    companion object {
        /**
         * Both ids go into the key, so each chapter keeps its own synckey.
         */
        fun generateListInfoId(bookId: String, chapterUid: String): String {
            return IncrementalDataList.generateListInfoId(BestMarkContent::class.java,
                    ChapterBestBookMarkList::class.java, bookId, chapterUid)
        }
    }
}
