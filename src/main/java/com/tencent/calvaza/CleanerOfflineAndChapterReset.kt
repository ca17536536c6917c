/*
 * Removes a book's offline entry of type 1 through OfflineService, then resets that book's chapter
 * content download state through ChapterService, in that order, each service taken from
 * WRKotlinService.
 */
package com.tencent.calvaza

import com.tencent.calvaza.chapterservice.model.ChapterService
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.offlineservice.model.OfflineService

object CleanerOfflineAndChapterReset : (String) -> Unit {
    override fun invoke(bookId: String) {
        val offlineService = WRKotlinService.of(OfflineService::class.java)
        offlineService.deleteOfflineByBookIdAndType(bookId, 1)

        val chapterService = WRKotlinService.of(ChapterService::class.java)
        chapterService.resetChapterContentDownload(bookId, false)
    }
}
