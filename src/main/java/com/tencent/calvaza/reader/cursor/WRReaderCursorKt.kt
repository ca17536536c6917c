/*
 * Fills an empty dataAbs, once the chapter index is ready, with the content between absStart and
 * absEnd mapped to UI character positions.
 */
@file:JvmName("WRReaderCursorKt")

package com.tencent.calvaza.reader.cursor

import com.tencent.calvaza.bookservice.domain.ContentSearchResultInterface

fun ContentSearchResultInterface.generateDataAbs(cursor: WRReaderCursor) {
    if (dataAbs.isNullOrEmpty() && cursor.isChapterIndexReady(chapterUid)) {
        val absUiStart = cursor.dataPos2UiPosInChar(chapterUid, this.absStart)
        var absUiEnd = cursor.dataPos2UiPosInChar(chapterUid, this.absEnd)
        // A reversed mapping falls back to the length of abs. For example, start 10 with an abs of
        // length 5 gives end 14.
        if (absUiEnd < absUiStart) {
            absUiEnd = absUiStart + (abs?.length ?: 0) - 1
        }
        dataAbs = cursor.getContent(chapterUid, absUiStart, absUiEnd, true)
    }
}
