/*
 * Copies the four supplied functions into the matching settable members of OfflineService. A later
 * call replaces all four at once.
 */
package com.tencent.calvaza.offlineservice

import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.BookExtra
import com.tencent.calvaza.model.domain.OfflineBook
import com.tencent.calvaza.offlineservice.model.OfflineService

object OfflineServiceModule {
    /**
     * The lambdas are only stored here, not called, and the free-reading check accepts a null Book
     * or BookExtra.
     */
    fun init(canBookFreeReading: (Book?, BookExtra?) -> Boolean,
             isChapterDownload: (String, Int) -> Boolean,
             canDownload: () -> Boolean, addOfflineBook: (OfflineBook) -> Unit) {
        OfflineService.canBookFreeReading = canBookFreeReading
        OfflineService.isChapterDownload = isChapterDownload
        OfflineService.canDownload = canDownload
        OfflineService.addOfflineBook = addOfflineBook
    }
}
