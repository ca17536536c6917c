package com.tencent.calvaza.comic.view

import com.tencent.calvaza.comic.domain.ReaderPage

/**
 * Where a reloaded comic list should open: [indexInPages] is the position, in the freshly loaded
 * list, of the page the reader was on, and [offset] its scroll offset inside that page.
 * Until [calc] runs both stay 0 (the head of the list, no offset).
 */
class PageProgressInfo {
    var indexInPages: Int = 0
        private set
    var offset: Int = 0
        private set

    /**
     * Finds page [chapterPage] of chapter [chapterUid] among [pages]. A page number past the
     * chapter's last page takes its last page, a negative one its first; when the chapter is not
     * in the list the head of the list is used and the offset is dropped.
     */
    fun calc(pages: List<ReaderPage>, chapterUid: Int, chapterPage: Int, pageOffset: Int) {
        val chapterPages = pages.withIndex().filter { it.value.chapterUid == chapterUid && it.value.isComicBody }
            .ifEmpty { pages.withIndex().filter { it.value.chapterUid == chapterUid } }
        if (chapterPages.isEmpty()) {
            indexInPages = 0
            offset = 0
            return
        }
        val exact = chapterPages.firstOrNull { it.value.chapterPage == chapterPage }
        val target = exact ?: when {
            chapterPage < 0 -> chapterPages.first()
            else -> chapterPages.lastOrNull { it.value.chapterPage <= chapterPage } ?: chapterPages.first()
        }
        indexInPages = target.index
        offset = if (exact != null) pageOffset else 0
    }

    override fun toString(): String = "PageProgressInfo(indexInPages=$indexInPages, offset=$offset)"
}
