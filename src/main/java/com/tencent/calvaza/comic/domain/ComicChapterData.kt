/*
 * Holds one chapter's title, identifiers, paid flag, index and ordered page images, appended
 * through addPage.
 */
package com.tencent.calvaza.comic.domain

class ComicChapterData {
    var title = ""
    var chapterUid: Int = 0
    var isPaid: Boolean = false
    var chapterIdx: Int = 0

    var pages : MutableList<ComicImage> = mutableListOf()

    fun addPage(page : ComicImage) {
        pages.add(page)
    }
}
