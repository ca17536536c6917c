/*
 * Stores a chapter's translated and untranslated counts, adding the added count to both. For
 * example, added 5, translated 10 and untranslated 3 saves 15 and 8.
 */
package com.tencent.calvaza.ds.tts

import com.tencent.calvaza.ds.book.BookService
import com.tencent.calvaza.ds.book.ChapterTranslateContentLength
import kotlin.jvm.internal.Ref

suspend fun saveTranslateContentLength(
    bookId: String,
    chapterUid: Int,
    addedCnt: Ref.IntRef,
    translateCnt: Ref.IntRef,
    notTranslateCnt: Ref.IntRef,
) {
    BookService.setChapterTranslateContentLength(
        bookId, chapterUid,
        ChapterTranslateContentLength(
            translateCount = addedCnt.element + translateCnt.element,
            notTranslateCount = addedCnt.element + notTranslateCnt.element
        )
    )
}
