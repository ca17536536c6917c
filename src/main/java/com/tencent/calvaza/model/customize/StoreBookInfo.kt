/*
 * Holds one book entry from a store listing: a SuggestBook, optional lecture info, a type code and
 * display counters. convertFrom copies another entry into this one, and storeBookId builds the
 * storage key from type, bookId and the lecturer's userVid. saveStoreBookInfo persists the entry
 * by calling saveExtraInfo and then saveLectureInfo. Both save steps key their rows by
 * storeBookId, so type and lectureInfo must be set before saving.
 */
package com.tencent.calvaza.model.customize

import com.tencent.moai.database.sqlite.SQLiteDatabase
import com.tencent.calvaza.model.domain.BookExtra
import com.tencent.calvaza.model.domain.BookLectureExtra
import com.tencent.calvaza.model.domain.User

open class StoreBookInfo {
    var type: Int = 0
    /**
     * Backing object for bookInfo. setBookInfo replaces it, while convertFrom copies into whatever
     * bookInfo returns instead of swapping it.
     */
    private var bookInfoValue = SuggestBook()

    /** Subclasses may narrow the type, e.g. to SearchBook. */
    open val bookInfo: SuggestBook
        get() = bookInfoValue
    /**
     * saveLectureInfo writes this for any type whenever it is non-null, but storeBookId reads it
     * only for LECTURE_BOOK and AUDIO_NOVEL_BOOK.
     */
    var lectureInfo: LectureInfo? = null
    var searchIdx: Int = 0

    var readingCount: Int = 0
    var bestMark: String? = null
    var listenCount: Int = 0
    var commentCount: Int = 0
    var likeCount: Int = 0
    var reason: String? = null // 推荐语
    var riseCount: Int = 0 // 上升浏览数

    /**
     * bookInfo is filled through cloneFrom, and the other fields are assigned. lectureInfo becomes
     * the same reference, so when saveLectureInfo changes listening or reason on one entry, the
     * other entry sees the change.
     */
    fun convertFrom(bookInfo: StoreBookInfo) {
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

    // 讲书类书籍的 id 由 bookId 和讲书人 userVid 拼接而成
    val storeBookId: String
        get() = when (type) {
        // Example: bookId "123" with lecturer userVid 456 gives "123_456". With no lectureInfo or
        // user it gives "123_", and a null bookId gives "_456". Any other type uses bookId alone,
        // or an empty string when bookId is null.
        LECTURE_BOOK, AUDIO_NOVEL_BOOK -> "${bookInfo.bookId ?: ""}_${(lectureInfo?: null)?.user?.userVid?: ""}"
        else -> bookInfo.bookId?: ""
    }

    fun isAudioNovel(): Boolean {
        return type == AUDIO_NOVEL_BOOK
    }

    /**
     * The base rule is true for LECTURE_BOOK and AUDIO_NOVEL_BOOK and false for every other type.
     */
    open fun isLectureBook(): Boolean {
        return isAudioNovel() || isNormalLecture()
    }

    // Property form for Kotlin callers that read isLectureBook; follows overrides of isLectureBook().
    val isLectureBook: Boolean @JvmName("isLectureBookProperty") get() = isLectureBook()

    fun isMpArticle(): Boolean {
        return type == ARTICLE_BOOK
    }

    fun isNormalLecture(): Boolean {
        return type == LECTURE_BOOK
    }

    /**
     * Writes a BookExtra keyed by storeBookId with the counters and rating detail, then writes
     * bookInfo itself. Both writes use updateOrReplaceAll, in that order.
     */
    protected open fun saveExtraInfo(database: SQLiteDatabase) {
        bookInfo?.let { bookInfo ->
            val bookExtra = BookExtra()
            bookExtra.bookId = storeBookId
            when (type) {
                // Recommendation text is set only for NORMAL_BOOK, CHAT_STORY_BOOK and COMIC_BOOK.
                // The book's own reason wins and this entry's reason is the fallback. Other types
                // leave bookExtra.reason unset here.
                NORMAL_BOOK, CHAT_STORY_BOOK, COMIC_BOOK -> if (!bookInfo.reason.isNullOrEmpty()) {
                    bookExtra.reason = bookInfo.reason
                } else if (!reason.isNullOrEmpty()) {
                    bookExtra.reason = reason
                }
            }
            // An empty bestMark is skipped, so bookExtra keeps its default.
            if (!bestMark.isNullOrEmpty()) {
                bookExtra.bestMark = bestMark
            }
            bookExtra.reading = readingCount
            bookExtra.listening = listenCount
            bookExtra.commenting = commentCount
            bookExtra.ratingDetail = bookInfo.newRatingDetail
            bookExtra.updateOrReplaceAll(database)
            bookInfo.updateOrReplaceAll(database)
        }
    }

    /**
     * Updates lectureInfo in place and stores it in the BookLectureExtra row for storeBookId. The
     * callback looks up the existing row, and on null a new row is created with that id.
     */
    private fun saveLectureInfo(database: SQLiteDatabase, getBookLectureExtraByStoreBookId: (String) -> BookLectureExtra?) {
        lectureInfo?.let { lecturInfo ->
            lecturInfo.listening = listenCount
            when (type) {
                // Uses the same priority as saveExtraInfo, but only for LECTURE_BOOK and
                // AUDIO_NOVEL_BOOK.
                LECTURE_BOOK, AUDIO_NOVEL_BOOK -> if (!bookInfo.reason.isNullOrEmpty()) {
                    lecturInfo.reason = bookInfo.reason
                } else if (!reason.isNullOrEmpty()) {
                    lecturInfo.reason = reason // 推荐语
                }
            }

            var bookLectureExtra = getBookLectureExtraByStoreBookId(storeBookId)
            if (bookLectureExtra == null) {
                bookLectureExtra = BookLectureExtra()
                bookLectureExtra.storeBookId = storeBookId
            }
            val oldLecturInfo = bookLectureExtra.lectureInfo
            // A stored reason survives a save that brings none. A stored "good read" plus an empty
            // new reason keeps "good read", while a non-empty new reason replaces it.
            if (oldLecturInfo != null && !oldLecturInfo.reason.isNullOrEmpty() && lecturInfo.reason.isNullOrEmpty()) {
                lecturInfo.reason = oldLecturInfo.reason
            }
            bookLectureExtra.lectureInfo = lecturInfo
            bookLectureExtra.updateOrReplaceAll(database)
        }
    }

    /**
     * Runs the extra info and bookInfo writes first, then the lecture row. The callback is passed
     * through unchanged to saveLectureInfo.
     */
    fun saveStoreBookInfo(database: SQLiteDatabase, getBookLectureExtraByStoreBookId: (String) -> BookLectureExtra?) {
        saveExtraInfo(database)
        saveLectureInfo(database, getBookLectureExtraByStoreBookId)
    }

  /**
   * Later convertFrom calls clone into the new object.
   */
  fun setBookInfo(book: SuggestBook) {
    bookInfoValue = book
  }

  /**
   * Codes for type. storeBookId, the is* checks and the reason branches of both save methods
   * switch on them.
   */
  companion object {
        const val NORMAL_BOOK = 0
        const val LECTURE_BOOK = 1
        const val CHAT_STORY_BOOK = 2
        const val AUDIO_NOVEL_BOOK = 3
        const val ARTICLE_BOOK = 4
        const val AUTHOR = 5
        const val COMIC_BOOK = 6
        const val FEATURE_BOOK = 7

    }
}
