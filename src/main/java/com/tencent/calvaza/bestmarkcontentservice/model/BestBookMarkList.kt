/*
 * Incremental list response of a book's best marks that saves them to the database. handleResponse
 * first decides whether to wipe the book's stored marks by comparing the local list info sync key
 * with the response's, then hands off to the inherited handling. handleData fills in each mark's
 * chapter index, title and book id before saving it, and handleSaveListInfo records the new sync
 * key and total.
 */
package com.tencent.calvaza.bestmarkcontentservice.model

import com.alibaba.fastjson.annotation.JSONField
import com.tencent.moai.database.sqlite.SQLiteDatabase
import com.tencent.calvaza.listinfo.ListInfoService
import com.tencent.calvaza.model.domain.BestMarkContent
import com.tencent.calvaza.model.domain.Chapter
import com.tencent.calvaza.model.domain.ListInfo
import com.tencent.calvaza.modelComponent.network.IncrementalDataList
import com.tencent.calvaza.network.WRKotlinService

open class BestBookMarkList : IncrementalDataList<BestMarkContent>() {

    override var updated: List<BestMarkContent>? = null

    @JSONField(name = "items")
    override var data: List<BestMarkContent>? = null

    /**
     * Chapters from the same response, used only to fill chapter details into marks.
     */
    var chapters: List<Chapter> = ArrayList()

    var bookId: String? = null

    /**
     * Does nothing when bookId is null.
     */
    override fun clearAll(db: SQLiteDatabase) {
        bookId?.let{
            WRKotlinService.of<BestMarkContentService>(BestMarkContentService::class.java).deleteAllBestMarkContent(it)
        }
    }

    override fun handleData(db: SQLiteDatabase, data: List<BestMarkContent>) {
        // Keyed by chapterUid, so with duplicate uids the later chapter wins; marks whose chapter
        // is absent keep their own index and title.
        val chapterMap = HashMap<Int, Chapter>()
        chapterMap.putAll(chapters.map { Pair(it.chapterUid, it) })

        data.forEach {
            chapterMap[it.chapterUid]?.let {
                chapter ->
                it.chapterIdx = chapter.chapterIdx
                it.title = chapter.title
            }
            // A null bookId is stored as an empty string.
            it.bookId = bookId ?: ""
            onHandleData(it)
            it.updateOrReplaceAll(db)
        }
    }

    protected open fun getListInfo(): ListInfo?
            = bookId?.let {
        WRKotlinService.of<ListInfoService>(ListInfoService::class.java).getListInfo(generateListInfoId(it))
    }

    override fun handleResponse(db: SQLiteDatabase): Boolean{
        bookId?.let {
            val localSynckey = getListInfo()?.synckey ?: 0L
            val paramSynckey = synckey
            // A local key of 0 means nothing is stored, so no wipe; local 120 against response 150
            // sets isClearAll, and a flag that is already true stays true.
            isClearAll = isClearAll || localSynckey > 0 && localSynckey != paramSynckey
        }
        return super.handleResponse(db)
    }

    override fun handleSaveListInfo(db: SQLiteDatabase) {
        // A zero sync key saves nothing; totalCount is overwritten only when positive or on a full
        // clear, so an incremental response with a count of 0 keeps the stored total.
        if (synckey > 0L) {
            getListInfo()?.let {
                it.synckey = synckey
                if (totalCount > 0 || isClearAll) {
                    it.totalCount = totalCount
                }
                it.updateOrReplace(db)
            }

        }
    }

    /**
     * Subclasses override this to tag marks differently; by default each mark gets
     * setIsBookList(true).
     */
    protected open fun onHandleData(bestMarkContent: BestMarkContent) {
        bestMarkContent.setIsBookList(true)
    }

    companion object {

        /**
         * The id combines the mark and list classes with the book id, so each book keeps its own
         * list info.
         */
        fun generateListInfoId(bookId: String): String
                = IncrementalDataList.generateListInfoId(BestMarkContent::class.java, BestBookMarkList::class.java, bookId)
    }
}
