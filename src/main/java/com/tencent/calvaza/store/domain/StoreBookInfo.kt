/*
 * Holds one book entry from a store listing with its counters and type code, and writes it to the
 * local database or converts it into a BookIntegration. saveStoreBookInfo first writes a BookExtra
 * row keyed by storeBookId, then, when lectureInfo is set, merges it into a BookLectureExtra row.
 * The type code picks the key form, where the reason is written and the lecture type.
 */
package com.tencent.calvaza.store.domain

import com.tencent.moai.database.sqlite.SQLiteDatabase
import com.tencent.calvaza.model.customize.LectureInfo
import com.tencent.calvaza.model.domain.BookExtra
import com.tencent.calvaza.model.domain.BookLectureExtra
import com.tencent.calvaza.model.domain.ListBookInfo
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.store.model.BookIntegration
import com.tencent.calvaza.store.model.StoreService
import com.tencent.calvaza.model.customize.SuggestBook

open class StoreBookInfo {
    var bestMark: String? = null
    var commentCount: Int = 0
    var lectureInfo: LectureInfo? = null
    var likeCount: Int = 0
    var listenCount: Int = 0
    var readingCount: Int = 0
    var reason: String? = null
    var riseCount: Int = 0
    var searchIdx: Int = 0
    var type: Int = 0
    /**
     * Never null; setBookInfo swaps the reference, while convertFrom copies into the existing
     * object.
     */
    private var mBookInfo: SuggestBook = SuggestBook()

    open val bookInfo: SuggestBook
        get() = mBookInfo

    fun setBookInfo(book: SuggestBook) {
        mBookInfo = book
    }

    /**
     * Does nothing when lectureInfo is null. Type 1 gets lectureType 0 and type 3 gets 1; other
     * types keep the lectureType the info already has.
     */
    private fun saveLectureInfo(database: SQLiteDatabase) {
        val info = this.lectureInfo
        if (info != null) {
            info.listening = this.listenCount
            if (this.type == 1) {
                info.lectureType = 0
            } else if (this.type == 3) {
                info.lectureType = 1
            }
            if (this.type == 1 || this.type == 3) {
                // The book's own reason wins over this entry's reason; if both are empty,
                // info.reason is left as it was.
                if (!this.bookInfo.reason.isNullOrEmpty()) {
                    info.reason = this.bookInfo.reason
                } else if (!this.reason.isNullOrEmpty()) {
                    info.reason = this.reason
                }
            }
            // Looks up the stored row under the composite id; if there is none, a new one is
            // created with that id.
            var lectureExtra = WRKotlinService.of(StoreService::class.java).getBookLectureExtraByStoreBookId(this.storeBookId)
            if (lectureExtra == null) {
                lectureExtra = BookLectureExtra()
                lectureExtra.storeBookId = this.storeBookId
            }
            val info3 = lectureExtra.lectureInfo
            // A stored reason is kept only when the incoming info has none, so an empty reason
            // never erases a saved one.
            if (info3 != null && !info3.reason.isNullOrEmpty() && info.reason.isNullOrEmpty()) {
                info.reason = info3.reason
            }
            lectureExtra.lectureInfo = info
            lectureExtra.updateOrReplaceAll(database)
        }
    }

    fun convertFrom(bookInfo: StoreBookInfo) {
        // Copies into the current SuggestBook rather than replacing it, whereas lectureInfo is
        // shared by reference with the source.
        this.bookInfo.cloneFrom(bookInfo.bookInfo)
        this.lectureInfo = bookInfo.lectureInfo
        this.type = bookInfo.type
        this.searchIdx = bookInfo.searchIdx
        this.listenCount = bookInfo.listenCount
        this.commentCount = bookInfo.commentCount
        this.readingCount = bookInfo.readingCount
        this.reason = bookInfo.reason
        this.riseCount = bookInfo.riseCount
        this.bestMark = bookInfo.bestMark
        this.likeCount = bookInfo.likeCount
    }

    // Lecture and audio novel entries are keyed by book id plus the lecturer's vid
    val storeBookId: String
        get() {
            if (this.type != 1 && this.type != 3) {
                return this.bookInfo.bookId ?: ""
            } else {
                // For example, bookId 123 with vid 456 gives 123_456; a missing vid still leaves
                // the underscore, giving 123_.
                val userVid = (this.lectureInfo?.user?.userVid ?: "")
                return (this.bookInfo.bookId ?: "") + "_" + userVid
            }
        }

    val isAudioNovel: Boolean
        get() = (this.type == 3)

    open val isLectureBook: Boolean
        get() = (this.isAudioNovel || this.isNormalLecture)

    val isMpArticle: Boolean
        get() = (this.type == 4)

    val isNormalLecture: Boolean
        get() = (this.type == 1)

    protected open fun saveExtraInfo(database: SQLiteDatabase) {
        val bookInfo = this.bookInfo
        if (bookInfo != null) {
            val bookExtra = BookExtra()
            bookExtra.bookId = this.storeBookId
            // Only types 0, 2 and 6 get a reason here; lecture types record theirs on the lecture
            // info instead.
            when (this.type) {
                StoreBookInfo.NORMAL_BOOK, StoreBookInfo.CHAT_STORY_BOOK, StoreBookInfo.COMIC_BOOK -> if (!bookInfo.reason.isNullOrEmpty()) {
                    bookExtra.reason = bookInfo.reason
                } else if (!this.reason.isNullOrEmpty()) {
                    bookExtra.reason = this.reason
                }
                else -> {}
            }
            if (!this.bestMark.isNullOrEmpty()) {
                bookExtra.bestMark = this.bestMark
            }
            bookExtra.reading = this.readingCount
            bookExtra.listening = this.listenCount
            bookExtra.commenting = this.commentCount
            // The extra row is keyed by storeBookId, so lecture entries get one row per lecturer.
            bookExtra.updateOrReplaceAll(database)
            bookInfo.updateOrReplaceAll(database)
        }
    }

    fun saveStoreBookInfo(database: SQLiteDatabase) {
        this.saveExtraInfo(database)
        this.saveLectureInfo(database)
    }

    /**
     * Builds fresh extra and list records. Only the reading count, best mark, search index, rise
     * count and type are carried over, so listen and comment counts are dropped.
     */
    fun toBookIntegration(): BookIntegration {
        val book = BookIntegration()
        book.cloneFrom(this.bookInfo)
        book.setBookExtra(BookExtra())
        book.listBookInfo = ListBookInfo()
        book.listBookInfo.searchIdx = this.searchIdx
        book.setStoreType(this.type)
        book.bookExtra.reading = this.readingCount
        book.listBookInfo.riseCount = this.riseCount
        book.bookExtra.bestMark = this.bestMark
        return book
    }

    /**
     * Values of type; saveLectureInfo maps LECTURE_BOOK to lectureType 0 and AUDIO_NOVEL_BOOK to
     * 1.
     */
    companion object {
        const val ARTICLE_BOOK = 4
        const val AUDIO_NOVEL_BOOK = 3
        const val AUTHOR = 5
        const val CHAT_STORY_BOOK = 2
        const val COMIC_BOOK = 6
        const val FEATURE_BOOK = 7
        const val LECTURE_BOOK = 1
        const val NORMAL_BOOK = 0
    }
}
