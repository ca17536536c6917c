/*
 * Keeps the host-supplied callbacks that the storage cleaners depend on. init copies each callback
 * into CleanerModule, BookStorageCleaner, ComicStorageCleaner or Storages, so it must run before
 * any cleaning for the real callbacks to apply.
 */
package com.tencent.calvaza.cleaner

import java.util.concurrent.TimeUnit

object CleanerModule {
    /**
     * Until init replaces these, the span is 30 days and no book counts as being on the shelf.
     */
    internal var shortenBookStorageCleanTimeSpan: () -> Long = { TimeUnit.DAYS.toMillis(30) }
    internal var isBookInMyShelf: (bookId: String) -> Boolean = { _ -> false }

    fun init(
            shortenBookStorageCleanTimeSpan: () -> Long,
            isBookInMyShelf: (bookId: String) -> Boolean,
            getReadingBookId: () -> String,
            getListeningBookId: () -> String,
            deleteBook: (String) -> Unit,
            deleteComic: (String) -> Unit,
            sizeOfDiskCache: () -> Long,
            segmentVersion: () -> Int,
    ) {
        this.shortenBookStorageCleanTimeSpan = shortenBookStorageCleanTimeSpan
        this.isBookInMyShelf = isBookInMyShelf
        BookStorageCleaner.getReadingBookId = getReadingBookId
        BookStorageCleaner.getListeningBookId = getListeningBookId
        BookStorageCleaner.deleteBook = deleteBook
        ComicStorageCleaner.deleteComic = deleteComic
        BookStorageCleaner.segmentVersion = segmentVersion
        Storages.sizeOfDiskCache = sizeOfDiskCache
    }
}
