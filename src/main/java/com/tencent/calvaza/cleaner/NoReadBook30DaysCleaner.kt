/*
 * Runs book cleanup and then comic cleanup, including shelf books, using CleanerModule's
 * configured time span.
 */
package com.tencent.calvaza.cleaner

class NoReadBook30DaysCleaner : Cleaner() {

    override fun doClean() {
        val timeSpan: Long = CleanerModule.shortenBookStorageCleanTimeSpan()
        BookStorageCleaner.clean(true, timeSpan)
        ComicStorageCleaner.clean(true, timeSpan)
    }
}
