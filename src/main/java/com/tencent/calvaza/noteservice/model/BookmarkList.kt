/*
 * Applies one book's incremental bookmark sync to the database. Before saving each received
 * Bookmark, handleUpdated fills in its book id, chapter fields and RefMpInfo from the book,
 * chapters and refMpInfos set on this object. handleRemoved passes removed ids to the note
 * service, and handleSaveListInfo records the synckey under the per-book list id. When book is
 * null, updates are not written and no synckey is saved, though handleUpdated still returns true.
 */
package com.tencent.calvaza.noteservice.model

import android.util.Log

import com.tencent.moai.database.sqlite.SQLiteDatabase
import com.tencent.calvaza.listinfo.ListInfoService
import com.tencent.calvaza.model.customizeDomain.RefMpInfo
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.Bookmark
import com.tencent.calvaza.model.domain.Chapter
import com.tencent.calvaza.modelComponent.network.IncrementalDataList
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.serviceholder.ServiceHolder
import com.tencent.calvaza.util.WRLog

import kotlin.jvm.JvmStatic

class BookmarkList : IncrementalDataList<Bookmark>(){
    override var updated : List<Bookmark>? = null
    override var data : List<Bookmark>? = null

    var chapters: List<Chapter>? = null
    var book : Book ?= null

    var refMpInfos: List<RefMpInfo>? = null

    override fun clearAll(db: SQLiteDatabase) {
        val bookId = book?.bookId
        if (updated?.isNotEmpty() == true && book != null) {
            WRLog.log(Log.INFO, "BookmarkList", "clearAll BookMark $bookId ${updated?.size}")

        }
    }

    override fun handleRemoved(db : SQLiteDatabase, removed : List<String>){
        ServiceHolder.noteService().deleteBookmarkFromDB(removed)
    }

    override fun handleUpdated(db: SQLiteDatabase, updated: List<Bookmark>): Boolean {
        book?.let { b ->
            val chapterMap = HashMap<Int, Chapter>()
            // Only chapters of this book are indexed by chapterUid; with duplicate uids the last
            // one wins.
            chapters?.let { chapters ->
                chapters.filter { it.bookId == b.bookId }.forEach {
                    chapterMap[it.chapterUid] = it
                }
            }

            val refMpInfoMap = HashMap<String, RefMpInfo>()
            // Entries with a null or blank reviewId are skipped, so no bookmark can match them;
            // with duplicate reviewIds the last entry wins.
            refMpInfos?.forEach { refMpInfo ->
                refMpInfo.reviewId?.takeIf { it.isNotBlank() }?.let {
                    refMpInfoMap[it] = refMpInfo
                }
            }

            updated.forEach {
                it.bookId = b.bookId
                // A chapterUid with no matching chapter gives chapterIdx 0 and an empty title. For
                // example, a bookmark with chapterUid 7, when chapters only cover uids 1 to 5,
                // gets exactly those defaults.
                it.chapterIdx = (chapterMap[it.chapterUid]?.chapterIdx ?: 0)
                it.chapterTitle = (chapterMap[it.chapterUid]?.title ?: "")
                it.refMpInfo = (it.refMpReviewId?.let { it1 -> refMpInfoMap[it1] })
                it.updateOrReplaceAll(db)
            }
        }
        return true
    }

    override fun handleSaveListInfo(db: SQLiteDatabase) {
        book?.let {
            val listInfo = WRKotlinService.of(ListInfoService::class.java).getListInfo(generateListInfoId(it.bookId))
            listInfo.synckey = synckey
            listInfo.updateOrReplaceAll(db)
        }
    }
    companion object {
        @JvmStatic
        fun generateListInfoId(bookId : String) : String{
            return IncrementalDataList.generateListInfoId(Bookmark::class.java, BookmarkList::class.java, bookId)
        }
    }
}
