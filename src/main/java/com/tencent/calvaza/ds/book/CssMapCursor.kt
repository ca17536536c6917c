/*
 * Supplies a CSS cursor with one chapter's style ids, font level and paragraph config, and fetches
 * the style ids once, when the object is built.
 */
package com.tencent.calvaza.ds.book

import com.tencent.calvaza.bookservice.domain.ParagraphConfig
import com.tencent.calvaza.reader.Reader
import com.tencent.calvaza.reader.cursor.CSSCursor

class CssMapCursor(getter: Reader.StyleIdGetter, bookId: String, chapterUid: Int, private val paraConfig: ParagraphConfig): CSSCursor.CSSCursorDelegate {
    /**
     * getStyleIds ignores its chapterUid argument and returns this same array on every call.
     */
    private val styleIds: IntArray = getter.getStyleId(bookId, chapterUid)

    override fun getFontLevel(chapterUid: Int): Int {
        return paraConfig.fontLevel
    }

    override fun getStyleIds(chapterUid: Int): IntArray {
        return styleIds
    }

    override fun getParagraphConfig(): ParagraphConfig {
        return paraConfig
    }
}
