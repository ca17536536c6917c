package com.tencent.calvaza

import com.tencent.calvaza.storage.BookStorage

/**
 * Returns BookStorage's answer on whether chapter chapterIdx of bookId is downloaded.
 */
internal fun initIsChapterDownload(bookId: String, chapterIdx: Int): Boolean {
    return BookStorage.isChapterDownload(bookId, chapterIdx)
}
