/*
 * Saves a book's incrementally synced bookmarks. Updated bookmarks are filled in with chapter and
 * RefMpInfo data taken from the lists held on this object, then written. Removed ids are deleted
 * through NoteService, and the sync key is stored in the book's list info. Set book, and
 * optionally chapters and refMpInfos, before the handlers run, because updates and the sync key
 * are skipped when book is null.
 */
package com.tencent.calvaza.model.domain

import com.tencent.moai.database.sqlite.SQLiteDatabase
import com.tencent.calvaza.book.ReaderManager
import com.tencent.calvaza.model.customizeDomain.RefMpInfo
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.note.model.NoteService

import kotlin.jvm.JvmStatic

class BookmarkList : IncrementalDataList<Bookmark>() {
    var book: Book? = null
    var chapters: List<Chapter>? = null
    var refMpInfos: List<RefMpInfo>? = null

    override fun handleSaveListInfo(db: SQLiteDatabase) {
        book?.let {
            val listInfo = ReaderManager.getInstance().getListInfo(generateListInfoId(it.bookId))
            listInfo.synckey = synckey
            listInfo.updateOrReplaceAll(db)
        }
    }

    /**
     * The db argument is unused here, since deletion goes through NoteService.
     */
    override fun handleRemoved(db: SQLiteDatabase, removed: List<String>) {
        WRKotlinService.of<NoteService>(NoteService::class.java).deleteBookmarkFromDB(removed)
    }

    override fun handleUpdated(db: SQLiteDatabase, updated: MutableList<Bookmark>): Boolean {
        book?.run {
            // Only chapters of this book are indexed, so a chapter with the same uid from another
            // book cannot match.
            val chapterUid2Map = hashMapOf<Int, Chapter>().apply {
                chapters?.filter { bookId == it.bookId }?.forEach { put(it.chapterUid, it) }
            }

            // Blank review ids are left out, and if two infos share an id the later one wins.
            val reviewId2MpMap = hashMapOf<String, RefMpInfo>().apply {
                refMpInfos?.forEach {
                    if (!it.reviewId.isNullOrBlank()) {
                        put(it.reviewId!!, it)
                    }
                }
            }

            updated.forEach {
                it.bookId = bookId
                // A bookmark whose chapter uid is missing from the map gets index 0 and an empty
                // title.
                it.chapterIdx = chapterUid2Map[it.chapterUid]?.chapterIdx ?: 0
                it.chapterTitle = chapterUid2Map[it.chapterUid]?.title ?: ""
                it.refMpInfo = if (it.refMpReviewId != null) reviewId2MpMap[it.refMpReviewId] else null
                it.updateOrReplaceAll(db)
            }
        }
        // Returns true even when book is null and nothing was written.
        return true
    }

    companion object {

        @JvmStatic
        fun generateListInfoId(bookId: String): String {
            return IncrementalDataList.generateListInfoId(Bookmark::class.java, BookmarkList::class.java, bookId)
        }
    }
}
