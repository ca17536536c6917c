/*
 * Extends StoreBookInfo with search fields such as scope, ranking counters, keyword and linked
 * content. Setting bookInfo also stores its chapterInfo in a process-wide map keyed by bookId.
 * getOuterBookChapterInfo reads from that map until clearOuterBookChapterInfo empties it.
 * saveExtraInfo persists the counters and the book.
 */
package com.tencent.calvaza.storesearchservice.domain

import com.tencent.moai.database.sqlite.SQLiteDatabase
import java.util.Locale
import com.tencent.calvaza.model.customize.StoreBookInfo
import com.tencent.calvaza.model.domain.BookExtra
import com.tencent.calvaza.serviceholder.ServiceHolder
import com.tencent.calvaza.store.domain.BookContentInfo
import com.tencent.calvaza.store.domain.MpContentInfo
import com.tencent.calvaza.storeSearch.domain.SearchBook
import java.util.concurrent.ConcurrentHashMap

class SearchBookInfo : StoreBookInfo() {

    companion object {
        /**
         * Sentinel for seq and subscribeCount; any value of 0 or more marks a book as outer.
         */
        const val UNDEFINED = -1
        const val SCOPE_LECTURE = 1
        const val SCOPE_MP = 2
        const val SCOPE_INVALID_BOOK = 3
        const val SCOPE_MP_TITLE = 4

        /**
         * Shared by all instances and threads; the shown code never removes single entries and
         * only clears them all at once.
         */
        private val sOuterBookChapterInfos = ConcurrentHashMap<String, String>()

        fun getOuterBookChapterInfo(bookId: String): String?{
            return sOuterBookChapterInfos[bookId]
        }

        fun clearOuterBookChapterInfo() {
            sOuterBookChapterInfos.clear()
        }

        /**
         * Example: seq 0 makes a book outer even when its id lacks the W prefix.
         */
        fun isOuterBook(book: SearchBookInfo) =
                book.bookInfo.bookId.uppercase(Locale.getDefault()).startsWith("W") ||
                        book.bookInfo.bookStatus == ServiceHolder.bookHelper.BOOK_STATUS_OUTER_BOOK || book.seq >= 0 || book.subscribeCount >= 0


        /**
         * A null title or an empty keyword list gives false.
         */
        fun isTitleContainKeyWord(title: String?, keyword: List<String>): Boolean {
            return (title?.findAnyOf(keyword)) != null
        }
        /**
         * A null input or null bookId gives false; otherwise checks the W prefix, then the nested
         * book's status, then the counters.
         */
        fun isSearchBookInfoOuter(searchBookInfo: SearchBookInfo?): Boolean {
            return searchBookInfo?.run {
                if (bookInfo.bookId != null) {
                    if (bookInfo.bookId.uppercase(Locale.getDefault()).startsWith("W")) {
                        return true
                    }

                    if (bookInfo.book != null) {
                        if (bookInfo.book?.bookStatus == ServiceHolder.bookHelper.BOOK_STATUS_OUTER_BOOK) {
                            return true
                        }
                    }
                    if(seq >= 0|| subscribeCount >= 0) {
                        return true
                    }
                }
                return false
            }
                    ?: false
        }
    }

    private var searchBook = SearchBook()

    override var bookInfo: SearchBook
        get() = searchBook
        /**
         * Property writes go through setBookInfo so the chapter map stays updated.
         */
        @JvmName("setBookInfoValue") set(value) {
            setBookInfo(value)
        }

    fun setBookInfo(value: SearchBook) {
        searchBook = value
        value.chapterInfo?.let {
            // Runs after searchBook is replaced, so the key is the new book's id.
            sOuterBookChapterInfos.put(bookInfo.bookId, it)
        }
    }
    var bookContentInfo: BookContentInfo? = null
    var mpContentInfo: MpContentInfo? = null
    var titleMatch = true
    var scope = 0
    var scopeCount = 0
    var recordInfo: com.tencent.calvaza.store.domain.RecordInfo? = null
    var reading = 0
    var seq = UNDEFINED
    var keyword = ""
    var subscribeCount = UNDEFINED
    /**
     * JvmName keeps the getter as getwBookId; outside writes use setwBookId.
     */
    @get:JvmName("getwBookId")
    var wBookId: String? = null
        private set

    fun setwBookId(wBookId: String) {
        this.wBookId = wBookId
    }

    /**
     * Also a lecture when scope is SCOPE_LECTURE.
     */
    override fun isLectureBook(): Boolean {
        return super.isLectureBook() || scope == SCOPE_LECTURE
    }

    override fun saveExtraInfo(database: SQLiteDatabase) {
        // A blank book id skips both the extra and the book writes.
        if (bookInfo.bookId.isNotBlank()) {
            val bookExtra = BookExtra()
            bookExtra.bookId = storeBookId
            bookExtra.reading = readingCount
            bookExtra.listening = listenCount
            bookExtra.seq = seq
            bookExtra.subscribeCount = subscribeCount
            bookExtra.updateOrReplaceAll(database)
            bookInfo.updateOrReplace(database)
        }
    }
}
