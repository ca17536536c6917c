/*
 * Builds the play iterator for a book, chosen by list type if one is given and otherwise by book,
 * then sets it to the given chapter.
 */
package com.tencent.calvaza.audio

import com.tencent.calvaza.ds.mp.MpChapterItemWithBookId
import com.tencent.calvaza.ds.mp.MpListType
import com.tencent.calvaza.ds.player.MpTtsIterator

suspend fun WRAudioUtils.createMpIterator(
    type: MpListType?,
    bookId: String,
    mpChapter: MpChapterItemWithBookId
): MpTtsIterator {
    // A null type falls back to the book's own iterator.
    val mpTtsIterator: MpTtsIterator = if (type == null) MpTtsIterator.getIterator(bookId) else MpTtsIterator
        .getIterator(
            type
        )
    mpTtsIterator.setChapterItem(mpChapter)
    return mpTtsIterator
}
