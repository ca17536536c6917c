/*
 * Cleaner that runs the book and comic cleaners with shelf books included and a zero time span.
 */
package com.tencent.calvaza.cleaner

class AllBooksCleaner : Cleaner() {
    override fun doClean() {
        BookStorageCleaner.clean(true, 0)
        ComicStorageCleaner.clean(true, 0)
    }
}
