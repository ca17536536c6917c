/*
 * When a chapter list arrives it ignores its contents and resets the reader to the fragment's
 * stored chapter uid and page.
 */
package com.tencent.calvaza.comic

import com.tencent.calvaza.book.model.ChapterList
import com.tencent.calvaza.comic.ComicFragment.ReaderActionHandler
import rx.functions.Action1

internal class ReloadChapterInfoAction<T>(private val handler: ReaderActionHandler) : Action1<ChapterList> {

    override fun call(chapterlist: ChapterList) {
        handler.fragment.resetToChapterPage(handler.fragment.mChapterUid, handler.fragment.mChapterPage)
    }
}
