/*
 * Bookmark list that writes synced data to the database. handleUpdated writes every book in books
 * first, then each updated bookmark, and always reports success. handleSaveListInfo copies
 * synckey, hasMore and totalCount into a list-info record for the current user.
 */
package com.tencent.calvaza.fm.model

import com.tencent.moai.database.sqlite.SQLiteDatabase
import com.tencent.calvaza.book.ReaderManager
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.Bookmark
import com.tencent.calvaza.model.domain.IncrementalDataList

class FMBookmarkList: IncrementalDataList<Bookmark>(){

     var books: List<Book> = mutableListOf()
     var userVid: String? = null

    override fun handleUpdated(db: SQLiteDatabase, updated: MutableList<Bookmark>): Boolean {
        for (book in books) {
            book.updateOrReplaceAll(db)
        }
        for (bookmark in updated) {
            bookmark.updateOrReplace(db)
        }
        return true
    }

    override fun handleSaveListInfo(db: SQLiteDatabase) {
        // Nothing is saved while userVid is null; the record id combines Bookmark, this class and
        // the vid.
        userVid?.let{
            ReaderManager.getInstance().getListInfo(generateListInfoId(it)).apply {
                this.synckey = this@FMBookmarkList.synckey
                this.hasMore = this@FMBookmarkList.hasMore
                this.totalCount = this@FMBookmarkList.totalCount
                updateOrReplace(db)
            }
        }
    }

    companion object {
        fun generateListInfoId(userVid: String): String {
            return generateListInfoId(Bookmark::class.java, FMBookmarkList::class.java, userVid)
        }
    }

}
