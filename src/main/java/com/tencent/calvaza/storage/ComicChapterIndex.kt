/*
 * Holds one comic chapter's identity and page count with mutable start page, position and download
 * flags; toString prints the uid, both flags and the title.
 */
package com.tencent.calvaza.storage

class ComicChapterIndex(val bookId: String, val chapterUid: Int, val chapterIdx: Int, val title: String, val pageCount: Int) {

    var startPageIndex = 0
    var pos = 0
    var contentDownloaded = false
    var downloaded = false
    override fun toString(): String {
        return "chapter: $chapterUid,downloaded:$downloaded,content:$contentDownloaded,title:$title"
    }

}
