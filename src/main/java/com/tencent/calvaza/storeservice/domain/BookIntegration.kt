/*
 * Reads a book, its extra data, its lecture data and its list entry from one cursor row, so one
 * joined query fills all four objects. During conversion it copies the list entry's type and hints
 * onto this object, and the lecture flags are derived from that type.
 */
package com.tencent.calvaza.storeservice.domain

import android.database.Cursor

import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.BookExtra
import com.tencent.calvaza.model.domain.BookLectureExtra
import com.tencent.calvaza.model.domain.ListBookInfo

import moai.storage.Convertable

class BookIntegration : Book(), Convertable {

    var bookExtra: BookExtra? = null
    var bookLectureExtra: BookLectureExtra? = null
    var storeType: Int = 0
    var hints: String = ""
    var listBookInfo: ListBookInfo? = null
    var isInShelf: Boolean = false

    /**
     * Falls back to 0 when no list entry has been read.
     */
    val riseCount: Int
        get() = listBookInfo?.riseCount ?: 0

    val isAudioNovel: Boolean
        get() = storeType == 3

    val isNormalLecture: Boolean
        get() = storeType == 1

    /**
     * True for store type 3 or 1, the only values the two flags above test.
     */
    val isLectureBook: Boolean
        get() = this.isAudioNovel || this.isNormalLecture

    override fun convertFrom(cursor: Cursor) {
        // Runs first so that bookId is set before it is copied into bookExtra.
        super.convertFrom(cursor)
        bookExtra = BookExtra().apply {
            convertFrom(cursor)
            bookId = this@BookIntegration.bookId
        }
        bookLectureExtra = BookLectureExtra().apply {
            convertFrom(cursor)
        }
        listBookInfo = ListBookInfo().apply {
            convertFrom(cursor)
            this@BookIntegration.storeType = type
            // Inside apply, this.hints means the list entry's hints, and null becomes an empty
            // string.
            this@BookIntegration.hints = this.hints ?: ""
        }
    }
}
