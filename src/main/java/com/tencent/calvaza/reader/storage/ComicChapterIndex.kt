/*
 * Holds one comic chapter's identity and page count, plus mutable per-chapter state that callers
 * set after construction.
 */
package com.tencent.calvaza.reader.storage

class ComicChapterIndex(val bookId: String,
                        val chapterUid: Int,
                        val chapterIdx: Int,
                        val title: String,
                        val pageCount: Int) {
    var startPageIndex: Int = 0
    var downloaded = false
    var contentDownloaded = false
    var pos = 0

    override fun toString(): String {
        // Only the uid, both download flags and the title appear, so chapters that differ only in
        // other fields print alike.
        return "chapter: $chapterUid,downloaded:$downloaded,content:$contentDownloaded,title:$title"
    }
}
