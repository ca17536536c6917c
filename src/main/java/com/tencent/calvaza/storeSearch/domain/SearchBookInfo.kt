/*
 * Search-result book record extending StoreBookInfo with search scope, counters and match flags,
 * persisted through saveExtraInfo. setBookInfo swaps the wrapped SearchBook and, when it carries
 * chapter info, records it in a static ConcurrentHashMap keyed by book id. The companion reads and
 * clears that map, defines the scope codes and offers a keyword title match.
 */
package com.tencent.calvaza.storeSearch.domain

import com.tencent.moai.database.sqlite.SQLiteDatabase
import com.tencent.calvaza.model.domain.BookExtra
import com.tencent.calvaza.store.domain.BookContentInfo
import com.tencent.calvaza.store.domain.MpContentInfo
import com.tencent.calvaza.store.domain.StoreBookInfo
import java.util.concurrent.ConcurrentHashMap
import kotlin.y.a

class SearchBookInfo : StoreBookInfo() {

    var wBookId: String? = null

    fun getwBookId(): String? {
        return wBookId
    }

    fun setwBookId(wBookId: String) {
        this.wBookId = wBookId
    }

    private var mSearchBook: SearchBook = SearchBook()

    override val bookInfo: SearchBook
        get() = mSearchBook

    /**
     * Entries are only added or overwritten here; a book without chapter info leaves any earlier
     * entry for its id in place.
     */
    fun setBookInfo(book: SearchBook) {
        mSearchBook = book
        val chapterInfo = book.chapterInfo
        if (null != chapterInfo) {
            sOuterBookChapterInfos.put(book.bookId, chapterInfo)
        }
    }

    var scope: Int = 0
    var scopeCount: Int = 0
    var reading: Int = 0
    /**
     * -1 is the default and is written to BookExtra as is.
     */
    var subscribeCount: Int = -1
    var mpContentInfo: MpContentInfo? = null
    var bookContentInfo: BookContentInfo? = null
    var titleMatch = true
    var seq = UNDEFINED

    /**
     * A book counts as a lecture if the parent says so or its scope is SCOPE_LECTURE.
     */
    override val isLectureBook: Boolean
        get() = super.isLectureBook || scope == SCOPE_LECTURE

    override fun saveExtraInfo(database: SQLiteDatabase) {
        // Nothing is written when a.c returns true for the wrapped book's id.
        if (a.c(bookInfo.bookId)) {
            return
        }

        // Extras are keyed by storeBookId and take the parent's readingCount and listenCount, not
        // the local reading field; the SearchBook row is written afterwards.
        val bookExtra = BookExtra()
        bookExtra.bookId = storeBookId
        bookExtra.reading = readingCount
        bookExtra.listening = listenCount
        bookExtra.seq = seq
        bookExtra.subscribeCount = subscribeCount
        bookExtra.updateOrReplaceAll(database)
        bookInfo.updateOrReplace(database)
    }

    companion object {

//      search scope define
        const val UNDEFINED = -1
        const val SCOPE_LECTURE = 1
        const val SCOPE_MP = 2
        const val SCOPE_INVALID_BOOK = 3
        const val SCOPE_MP_TITLE = 4

        /**
         * Static, so every instance and thread shares it until clearOuterBookChapterInfo empties
         * it.
         */
        private val sOuterBookChapterInfos = ConcurrentHashMap<String, String>()
        fun clearOuterBookChapterInfo() {
            sOuterBookChapterInfos.clear()
        }

        fun getOuterBookChapterInfo(bookId: String): String? {
            return sOuterBookChapterInfos[bookId]
        }

        /**
         * True when the title contains any keyword, case-sensitive; a null title or empty list
         * gives false, and "Kotlin Guide" with ["Guide"] gives true.
         */
        fun isTitleContainKeyWord(title: String?, keyword: List<String>): Boolean {
            return keyword.run { title?.findAnyOf(this)?.first != null }
        }
    }


}
