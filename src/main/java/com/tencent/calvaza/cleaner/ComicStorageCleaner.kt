/*
 * Deletes the logged-in account's cached comic directories when the matching book's track file is
 * older than a given span, and can optionally spare books on the shelf.
 */
package com.tencent.calvaza.cleaner

import android.util.Log
import com.tencent.calvaza.account.AccountManager
import com.tencent.calvaza.crashreport.WRCrashReport
import com.tencent.calvaza.easylog.ELog
import com.tencent.calvaza.model.storage.WRBaseSqliteHelper
import java.io.File
import moai.io.Files

object ComicStorageCleaner {
    const val TAG = "ComicStorageCleaner"
    internal var deleteComic: (bookId: String) -> Unit = { }

    @JvmStatic
    fun clean(includeShelfBook: Boolean, timeSpan: Long) {
        if (!AccountManager.hasLoginAccount()) {
                return
        }
        val basePath: String = WRBaseSqliteHelper.getAccountDBPath(AccountManager.instance.currentLoginAccountVid)
        val booksDir = basePath + File.separator + "books"
        val comicsDir = basePath + File.separator + "comics"
        // Only subdirectories of comics are scanned, and each is named by its book id. If
        // listFiles gives null, the method returns without doing anything.
        val files = File(comicsDir).listFiles { pathname -> pathname.isDirectory }?:return
        try {
            val now = System.currentTimeMillis()
            for (dir in files) {
                val bookId = dir.name
                if (includeShelfBook || !CleanerModule.isBookInMyShelf(bookId)) {
                    // The age is read from track.txt in the matching books folder, not from the
                    // comic directory itself.
                    val track = File(booksDir + File.separatorChar + bookId + File.separatorChar + "track.txt")
                    // without a track file the comic counts as just read
                    val trackLastModify = if (track.exists()) track.lastModified() else now - 1
                    // Example: with a 30-day span, a track modified 31 days ago gets deleted. A
                    // missing track counts as 1 ms old, so it survives any span of 1 ms or more.
                    if (now - trackLastModify > timeSpan) {
                        ELog.log(Log.VERBOSE, TAG, "deleteComic:${dir},now:${now},track last modify:${trackLastModify},timeSpan:${timeSpan}")
                        Files.deleteDirectory(File(comicsDir, bookId))
                    }
                    // The deleteComic callback runs for every book that passes the shelf check,
                    // whether or not its directory was removed.
                    deleteComic.invoke(bookId)
                }
            }
        } catch (e: Exception) {
            // Any exception ends the scan early: directories already handled stay deleted, and the
            // rest are left untouched.
            ELog.log(Log.DEBUG, TAG, "clean fail:${e}")
            WRCrashReport.reportToRDM(e.toString())
        }
    }

}
