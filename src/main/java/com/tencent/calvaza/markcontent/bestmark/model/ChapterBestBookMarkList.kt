/*
 * Writes the highlighted bookmarks of one chapter, reusing the whole-book list's write logic. Its
 * sync key is stored under an id built from both bookId and chapterUid, so each chapter syncs on
 * its own, and its items are written without setting isBookList.
 */
package com.tencent.calvaza.markcontent.bestmark.model

import com.tencent.moai.database.sqlite.SQLiteDatabase
import com.tencent.calvaza.listinfo.ListInfoService
import com.tencent.calvaza.model.domain.BestMarkContent
import com.tencent.calvaza.model.domain.ListInfo
import com.tencent.calvaza.modelComponent.networkDomain.IncrementalDataList
import com.tencent.calvaza.network.WRKotlinService

class ChapterBestBookMarkList : BestBookMarkList() {
    //与bookId一起用于拼装listInfoId
    var chapterUid: String? = null

    //SyncKey:listInfoId不一样 需要重写这个方法
    override fun getListInfo(): ListInfo? {
        // Returns null unless both ids are set, which makes the stored sync key count as 0.
        val localChapterUid = chapterUid
        val localBookId = bookId
        if (localChapterUid != null && localBookId != null) {
            return WRKotlinService.of(ListInfoService::class.java).getListInfo(ChapterBestBookMarkList.generateListInfoId(localBookId, localChapterUid))
        }
        return null
    }

    override fun onHandleData(bestMarkContent: BestMarkContent) {
        //章节书签不标记为整本书列表
    }

    /**
     * Applies the parent's clear rule to the chapter's own list info. The parent's check then runs
     * again through this getListInfo and gives the same result. A clear goes through the inherited
     * clearAll, which deletes every row of the book.
     */
    override fun handleResponse(db: SQLiteDatabase): Boolean {
        //这里不管是翻页还是刷新，SyncKey不为0，且发生变化都清空
        bookId?.run {
            chapterUid?.run {
                val syncKey = getListInfo()?.synckey ?: 0L
                isClearAll = isClearAll || (syncKey > 0 && syncKey != this@ChapterBestBookMarkList.synckey)
            }
        }
        return super.handleResponse(db)
    }

    companion object {
        fun generateListInfoId(bookId: String, chapterUid: String): String {
            return IncrementalDataList.generateListInfoId(BestMarkContent::class.java, ChapterBestBookMarkList::class.java, bookId, chapterUid)
        }
    }


}
