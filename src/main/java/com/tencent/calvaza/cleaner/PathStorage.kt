/*
 * Builds file paths under the logged-in account's database directory for book chapters, styles,
 * segments, image caches and PDFs, and deletes a chapter's files. Every path hangs off getDbPath,
 * which resolves the account directory once and caches it. Getters that return a directory, such
 * as getBookPath(bookId), getStylePath and getSegmentIndexPath(bookId), create that directory with
 * mkdirs as a side effect.
 */
package com.tencent.calvaza.cleaner

import android.content.Context
import android.util.Log
import com.google.common.base.Joiner
import com.tencent.calvaza.account.AccountManager
import com.tencent.calvaza.easylog.ELog
import com.tencent.calvaza.model.domain.Account
import com.tencent.calvaza.model.storage.WRBaseSqliteHelper
import java.io.File
import moai.io.Files
import moai.io.Hashes

object PathStorage {
    private const val TAG = "PathStorage"
    private val PDF_SUFFIX = ".pdf"
    /**
     * Stays blank until an account is logged in and getDbPath resolves it.
     */
    private var dbPath = ""

    @JvmStatic
    fun getDefaultStylePath(): String {
        return getStylePath() + File.separator + "wr.css"
    }

    @JvmStatic
    fun getAuthorFlyleafPath(url: String?): String {
        // Flyleaf files sit directly in the books directory, named by the integer that
        // Hashes.BKDRHashInt returns for the url.
        return getDbPath() + File.separator + "books" + File.separator + Hashes.BKDRHashInt(url)
    }

    @JvmStatic
    fun getSegmentIndexPath(bookId: String): String {
        val dir = getBookPath(bookId) + File.separator + "seg"
        File(dir).mkdirs()
        return dir
    }

    @JvmStatic
    fun getStoragePath(bookId: String, chapterUid: Int): String {
        // Gives books/<bookId>/<chapterUid>. The .st, .ts and .res paths add a suffix to this
        // base.
        return getBookPath(bookId) + File.separator + chapterUid
    }

    @JvmStatic
    fun getStyleIndexPath(bookId: String, chapterUid: Int): String {
        return getStoragePath(bookId, chapterUid) + ".st"
    }

    @JvmStatic
    fun getStylePath(): String {
        val dir = getDbPath() + File.separator + "style"
        File(dir).mkdirs()
        return dir
    }

    fun deleteChapterData(bookId: String, chapterUid: Int) {
        try {
            Files.deleteQuietly(File(getStoragePath(bookId, chapterUid)))
            Files.deleteQuietly(File(getStyleIndexPath(bookId, chapterUid)))

            // 删除段落优化分段信息
            val segmentDir = getSegmentIndexPath(bookId, chapterUid, BookStorageCleaner.segmentVersion())
            val fileDir = File(segmentDir)
            if (fileDir.exists()) {
                Files.deleteQuietly(fileDir)
            }
        } catch (e: Exception) {
            // Failures are only logged, so callers never see an exception, and files removed
            // before the failure stay removed.
            ELog.log(Log.ERROR, TAG, "delete file failed", e)
        }
    }

    fun getBookImageCachePath(bookId: String): String {
        return getBookPath(bookId) + File.separator + "imageCache"
    }

    fun getBookPath(): String {
        return getDbPath() + File.separator + "books"
    }

    fun getBookPath(bookId: String): String {
        val dir = getBookPath() + File.separator + bookId
        File(dir).mkdirs()
        return dir
    }

    fun getDownloadPath(bookId: String, chapterUid: Int): String {
        return getStoragePath(bookId, chapterUid) + ".res"
    }

    fun getDownloadPath(bookId: String, chapterUid: List<Int>): String {
        // Example: chapters [3, 7, 12] give books/<bookId>/3-7-12.res.
        return getBookPath(bookId) + File.separator + Joiner.on("-").join(chapterUid as Iterable<*>) + ".res"
    }

    /**
     * Once resolved, the path stays cached and is returned without asking AccountManager again.
     * While no account exists, each call retries and returns blank.
     */
    @Synchronized
    private fun getDbPath(): String {
        if (dbPath.isBlank()) {
            val account: Account? = AccountManager.instance.currentLoginAccount
            if (account != null) {
                dbPath = WRBaseSqliteHelper.getAccountDBPath(account.vid)
            }
        }
        return dbPath
    }

    fun getParaIndexPath(bookId: String, chapterUid: Int): String {
        return getStoragePath(bookId, chapterUid) + ".ts"
    }

    fun getDownloadPdfDir(context: Context): String {
        val path = getDbPath()
        return path + File.separator + "pdf"
    }

    fun getDownloadPdfTempPath(context: Context, bookId: String): String {
        // The nanoTime suffix gives each call its own temporary name beside the final bookId.pdf
        // file.
        return getDownloadPdfDir(context) + File.separator + bookId + "." + System.nanoTime()
    }

    fun getDownloadedPdfPath(context: Context, bookId: String): String {
        return getDownloadPdfDir(context) + File.separator + bookId + PDF_SUFFIX
    }

    @JvmStatic
    fun getSegmentIndexPath(bookId: String, chapterUid: Int, version: Int): String {
        // Example: chapter 5 at version 2 gives seg/5.2.seg inside the book directory.
        return getSegmentIndexPath(bookId) + File.separator + chapterUid + "." + version + ".seg"
    }
}
