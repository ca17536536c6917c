/*
 * Writes one book's downloaded highlighted bookmarks into the local database as an incremental
 * list. handleResponse first decides whether stored rows must be cleared because the sync key
 * changed, then hands off to the base class. The overridden hooks fill in each item's chapter
 * index, title and bookId and write it, delete the book's rows on a clear, and save the new sync
 * key and total. bookId must be set before handleResponse, because the list info id, the delete
 * and every row's bookId depend on it.
 */
package com.tencent.calvaza.markcontent.bestmark.model

import com.alibaba.fastjson.annotation.JSONField
import com.tencent.moai.database.sqlite.SQLiteDatabase
import com.tencent.calvaza.listinfo.ListInfoService
import com.tencent.calvaza.model.domain.BestMarkContent
import com.tencent.calvaza.model.domain.Chapter
import com.tencent.calvaza.model.domain.ListInfo
import com.tencent.calvaza.modelComponent.networkDomain.IncrementalDataList
import com.tencent.calvaza.network.WRKotlinService

open class BestBookMarkList : IncrementalDataList<BestMarkContent>() {
    @get:JSONField(name = "items")
    @set:JSONField(name = "items")
    override var data: List<BestMarkContent>? = null

    override var updated: List<BestMarkContent>? = null

    //用于handleData的参数之一，一个chapter包含多个BookMark
    var chapters = mutableListOf<Chapter>()

    //因为单本书只会针对一本书的数据同步，必需要有bookId，用于数据库保存Data的bookId保存，和用于SyncKey：listInfoId的拼装
    var bookId: String? = null

    /**
     * Returns null when bookId is unset, so callers then treat the stored sync key as 0.
     */
    protected open fun getListInfo(): ListInfo? {
        val localBookId = bookId
        return if (localBookId != null) WRKotlinService.of(ListInfoService::class.java).getListInfo(generateListInfoId(localBookId)) else null
    }

    /**
     * Items whose chapterUid has no entry in chapters keep their own chapterIdx and title. If
     * chapterUids repeat, the last chapter in the list wins.
     */
    protected override fun handleData(db: SQLiteDatabase, data: List<BestMarkContent>) {
        val chapterMap = mutableMapOf<Int, Chapter>().apply {
            putAll(chapters.map { it.chapterUid to it })
        }
        for (bestMarkContent in data) {
            chapterMap[bestMarkContent.chapterUid]?.apply {
                bestMarkContent.chapterIdx = chapterIdx
                bestMarkContent.title = title
            }
            // A null bookId is stored as an empty string rather than skipping the item.
            bestMarkContent.bookId = bookId ?: ""
            // The subclass hook runs before the write, so any flag it sets is saved with the row.
            onHandleData(bestMarkContent)
            bestMarkContent.updateOrReplaceAll(db)
        }
    }

    protected open fun onHandleData(bestMarkContent: BestMarkContent) {
        //标记为整本书的书签列表
        bestMarkContent.isBookList = true
    }

    //如果有数据还没被处理，应该返回true
    override fun handleUpdated(db: SQLiteDatabase, updated: List<BestMarkContent>) = false

    /**
     * For example, a stored sync key of 120 and a response sync key of 150 sets isClearAll, while
     * a stored key of 0 never forces a clear. The flag is only raised here and never reset.
     */
    override fun handleResponse(db: SQLiteDatabase): Boolean {
        //这里不管是翻页还是刷新，SyncKey不为0，且发生变化都清空
        bookId?.run {
            val synckey = getListInfo()?.synckey ?: 0L
            isClearAll = isClearAll || (synckey > 0 && synckey != this@BestBookMarkList.synckey)
        }
        return super.handleResponse(db)
    }

    protected override fun handleSaveListInfo(db: SQLiteDatabase) {
        // Nothing is saved when the response sync key is 0 or less, or when no list info exists.
        // The total is copied only when it is positive or the response clears everything, so a
        // zero total on an ordinary page keeps the stored count.
        if (synckey > 0) {
            val listInfo = getListInfo()
            listInfo?.run {
                synckey = this@BestBookMarkList.synckey
            }
            if (totalCount > 0 || isClearAll) {
                listInfo?.run {
                    totalCount = this@BestBookMarkList.totalCount
                }
            }
            listInfo?.updateOrReplace(db)
        }
    }

    /**
     * Filters on bookId only, so chapter rows of the same book are deleted too.
     */
    protected override fun clearAll(db: SQLiteDatabase) {
        bookId?.run {
            WRKotlinService.of(BestMarkContentService::class.java).deleteAllBestMarkContent(this)
        }
    }

    companion object {
        /**
         * The id combines the item type, this list type and bookId, so the whole-book list keeps a
         * sync key apart from the chapter lists.
         */
        fun generateListInfoId(bookId: String): String {
            return IncrementalDataList.generateListInfoId(BestMarkContent::class.java, BestBookMarkList::class.java, bookId)
        }
    }

}
