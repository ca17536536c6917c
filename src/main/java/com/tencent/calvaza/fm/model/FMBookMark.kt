package com.tencent.calvaza.fm.model

import com.tencent.calvaza.model.domain.Book

/**
 * A bookmarked passage that can be read aloud in FM: where it is (book, chapter, range), its
 * text, and the book's title and author for display. Filled from the user's bookmarks or from the
 * server's recommended picks.
 */
class FMBookMark {
    var bookId: String? = null
    var chapterUid: Int = 0
    var range: String? = null
    var content: String? = null
    var bookName: String? = null
    var authorName: String? = null

    /**
     * The book of a recommended pick, as the server sends it (saved locally with the list).
     */
    var book: Book? = null

    override fun toString(): String =
        "FMBookMark(bookId=$bookId, chapterUid=$chapterUid, range=$range, bookName=$bookName)"
}
