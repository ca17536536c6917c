/*
 * Turns one book's bookmark sync response into database rows. IncrementalDataList hands updated
 * bookmarks to handleUpdated, which fills them in from the book, chapters and referenced article
 * infos sent alongside. Removed ids go to handleRemoved, which deletes them through NoteService.
 * handleSaveListInfo then stores the synckey under a list-info id for that book.
 */
package com.tencent.calvaza.note.model

import com.tencent.moai.database.sqlite.SQLiteDatabase
import com.tencent.calvaza.listinfo.ListInfoService
import com.tencent.calvaza.model.customizeDomain.RefMpInfo
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.Bookmark
import com.tencent.calvaza.model.domain.Chapter
import com.tencent.calvaza.modelComponent.networkDomain.IncrementalDataList
import com.tencent.calvaza.network.WRKotlinService

import java.util.HashMap

import kotlin.jvm.JvmStatic

class BookmarkList : IncrementalDataList<Bookmark>() {
    override var data: List<Bookmark>? = null
    override var updated: List<Bookmark>? = null
    var book: Book? = null
    var refMpInfos: List<RefMpInfo>? = null
    var chapters: List<Chapter>? = null

    override fun handleUpdated(db: SQLiteDatabase, updated: List<Bookmark>): Boolean {
        // Without a book there is no book id to attach, so nothing is written, yet true is still
        // returned.
        val book = book ?: return true
        val uidToChapter: MutableMap<Int, Chapter> = HashMap()
        // Chapters of other books are skipped; if two chapters share a chapterUid, the later one
        // wins.
        chapters?.filter { it.bookId.equals(book.bookId) }?.forEach { uidToChapter[it.chapterUid] = it }
        val reviewIdToRefMpInfo = mutableMapOf<String, RefMpInfo>()
        refMpInfos?.forEach { refMpInfo ->
            refMpInfo.reviewId?.also {
                // Blank review ids are not mapped, so a bookmark whose refMpReviewId is blank gets
                // a null refMpInfo.
                if (!it.isNullOrBlank()) reviewIdToRefMpInfo.put(it, refMpInfo)
            }
        }
        updated.forEach { bookmark ->
            bookmark.bookId = book.bookId
            // A bookmark whose chapterUid is not in the map gets index 0 and an empty title; for
            // example, uid 7 gets these when chapters cover only uids 1 and 2.
            bookmark.chapterIdx = uidToChapter[bookmark.chapterUid]?.chapterIdx ?: 0
            bookmark.chapterTitle = uidToChapter[bookmark.chapterUid]?.title ?: ""
            bookmark.refMpInfo = bookmark.refMpReviewId?.let { reviewIdToRefMpInfo[it] }
            bookmark.updateOrReplaceAll(db)

        }
        // Every path of this method returns true.
        return true
    }

    override fun handleRemoved(db: SQLiteDatabase, removed: List<String>) {
        WRKotlinService.of(NoteService::class.java).deleteBookmarkFromDB(removed)
    }

    override fun handleSaveListInfo(db: SQLiteDatabase) {
        // When book is null, no record is written, so the synckey of that response is not saved.
        book?.let { book ->
            WRKotlinService.of(ListInfoService::class.java).getListInfo(generateListInfoId(book.bookId)).apply {
                synckey = this@BookmarkList.synckey
            }.updateOrReplaceAll(db)
        }
    }

    companion object {
        @JvmStatic
        fun generateListInfoId(bookId: String): String {
            return IncrementalDataList.generateListInfoId(Bookmark::class.java, BookmarkList::class.java, bookId)
        }
    }
}
