/*
 * Logs the layout parameters of a paginated chapter, then looks the chapter up.
 */
package com.tencent.calvaza.ds.book

import com.tencent.calvaza.ds.logger

suspend fun reportChapterInfo(
    key: ReadBookService.ChapterKey,
    pageWidth: Int,
    pageHeight: Int,
    padding: Int,
    fontName: String,
    pageFontSize: Int,
    fontScale: Float,
    lineHeightType: Int,
    isEnableTextIndent: Boolean,
    pageCnt: Int,
    bookId: String,
    chapterUid: Int
) {
    // Logs page size and padding, then the font settings, then the line-height and indent flags,
    // and the page count last.
    logger.info(
        "ReadBookService",
        "reportChapterInfo: $key, $pageWidth/$pageHeight/$padding, $fontName/$pageFontSize/$fontScale, $lineHeightType/$isEnableTextIndent, $pageCnt"
    )
    // Returns at once when the lookup gives null.
    ReadBookService.getChapter(bookId, chapterUid) ?: return
}
