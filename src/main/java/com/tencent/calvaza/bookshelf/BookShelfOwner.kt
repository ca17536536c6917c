/*
 * Gives shelf owners a default way to update a ShelfBook's offline fields: reload the offline
 * record for bookId, then write offlineStatus to both the book and that record.
 */
package com.tencent.calvaza.bookshelf

import com.tencent.calvaza.offline.model.OfflineDownload
import com.tencent.calvaza.shelfservice.model.ShelfBook

interface BookShelfOwner {
    fun updateShelfBookOfflineStatus(shelfBook: ShelfBook, bookId: String, type: Int, offlineStatus: Int) {
        shelfBook.offlineBook = OfflineDownload.getOfflineBook(bookId)
        // Status 0 also resets the download percent to 0.
        if (offlineStatus == 0) {
            shelfBook.downloadPercent = 0
        }
        shelfBook.offlineStatus = offlineStatus
        shelfBook.offlineBook?.let {
            it.status = offlineStatus
        }
    }
}
