/*
 * Turns a list of chapter uids into the single String built by
 * BookDownloadRequest.buildChapterIds.
 */
package com.tencent.calvaza

import com.tencent.calvaza.bookdownloadservice.model.BookDownloadRequest

internal fun initBuildChapterIds(chapterUids: List<Int>): String {
    return BookDownloadRequest.buildChapterIds(chapterUids)
}
