/*
 * Contract for the download side: loading and invalidating offline status, adding and looking up
 * offline books, starting a download as an Observable of Boolean, stringifying a book and moving
 * to the next one.
 */
package com.tencent.calvaza.offline.model

import com.tencent.calvaza.model.domain.OfflineBook
import rx.Observable

interface OfflineDownloadInterface {

    fun loadAllOfflineStatus()

    fun addOfflineBook(offlineBook: OfflineBook)

    fun getOfflineBook(bookId: String): OfflineBook?

    fun startDownloadBook(offlineBook: OfflineBook, runTime: Int): Observable<Boolean>

    fun invalidateAllOffline(offlineType: Int)

    fun OfflineBook.stringify() : String

    fun downloadNextOfflineBook()

    fun invalidateOfflineBook(bookId: String)
}
