/*
 * Bookmark hooks for the reader: each method defaults to a no-op and bookBookmarks to null, so
 * implementers override only what they support.
 */
package com.tencent.calvaza.reader.container.extra

import com.tencent.calvaza.noteservice.domain.BookMarkNote

interface BookmarkAction {

    val bookBookmarks: BaseUIDataAdapter<BookMarkNote, Int>?
        get() = null

    fun refreshBookBookmarks() {

    }

    fun syncBookmark() {}

    fun newBookmark(chapterUid: Int, position:Int, markText: String) {

    }

    fun removeBookmark(chapterUid: Int, startUiPos:Int, endUiPos:Int) {

    }

}
