/*
 * Persists fetched article chapters for one book and records the paging offset in its list info.
 * MPListService fills bookId, offset and localCount on each response before calling handleResponse
 * with the writable database.
 */
package com.tencent.calvaza.mplistservice.model

import com.tencent.moai.database.sqlite.SQLiteDatabase
import com.tencent.calvaza.listinfo.ListInfoService
import com.tencent.calvaza.model.domain.ListInfoExtraData
import com.tencent.calvaza.model.domain.MpChapter
import com.tencent.calvaza.modelComponent.network.GlobalListInfo
import com.tencent.calvaza.modelComponent.network.IncrementalDataList
import com.tencent.calvaza.network.WRKotlinService

class MPChapterList : GlobalListInfo<MpChapter>() {

    override var data: List<MpChapter>? = null

    override var updated: List<MpChapter>? = null

    var localCount = 0

    var offset = 0

    var bookId:String? = null

    override fun handleData(db: SQLiteDatabase, data: List<MpChapter>) {
        data.forEach { mpChapter ->
            mpChapter.bookId = bookId
            // Numbers chapters consecutively from localCount, so with 20 stored chapters a page of
            // 10 gets seq 20 to 29, the order the local query sorts by.
            mpChapter.seq = localCount++
            mpChapter.updateOrReplaceAll(db)
        }
        bookId?.let {
            // Stores the next offset only when it is positive, creating extraData first if it is
            // absent.
            if (offset > 0) {
                val listInfo = WRKotlinService.of(ListInfoService::class.java).getListInfo(generateListInfoId(it))
                listInfo.extraData = listInfo.extraData ?: ListInfoExtraData()
                listInfo.extraData!!.offset = offset
                listInfo.updateOrReplace(db)
            }
        }
    }

    /**
     * Does nothing when bookId is null.
     */
    override fun clearAll(db: SQLiteDatabase) {
        bookId?.let {
            WRKotlinService.of(MPListService::class.java).deleteMpChapterByBookId(it)
        }
    }

    companion object {
        @JvmStatic
        fun generateListInfoId(bookId: String): String {
            return IncrementalDataList.generateListInfoId(MpChapter::class.java,
                    MPChapterList::class.java, bookId)
        }
    }
}
