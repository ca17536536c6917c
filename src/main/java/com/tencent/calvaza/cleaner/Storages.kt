/*
 * Measures and prunes on-disk caches for the logged-in account. trackReadingTime touches a book's
 * track file when it is read. findBookPath and findComicCachePath pick directories by comparing
 * that file's age with a time span in milliseconds, so the track file is the only state the two
 * sides share. The chosen directories are then summed recursively and returned as a Pair of byte
 * count and readable text, with the book and comic totals wrapped in lazy Observables. It also
 * deletes dex cache directories left by other app versions.
 */
package com.tencent.calvaza.cleaner

import android.util.Pair

import com.tencent.calvaza.account.AccountManager
import com.tencent.calvaza.easylog.ELog
import com.tencent.calvaza.localconfig.AppConfig
import com.tencent.calvaza.model.storage.WRBaseSqliteHelper
import com.tencent.calvaza.modulecontext.ModuleContext

import java.io.File
import java.io.FileFilter
import java.io.IOException
import java.util.Locale

import kotlin.jvm.JvmStatic

import moai.io.Files

import rx.Observable

object Storages {
    private const val TAG = "DataDataUtil"

    @JvmField
    val TRACK_FILE_NAME = "track.txt"

    /**
     * Supplier for the display image disk cache size; it reports 0 until other code assigns one.
     */
    internal var sizeOfDiskCache: () -> Long = { 0L }

    @JvmStatic
    fun clearPreVersionDexCache() {
        val applicationDataDir: String = ModuleContext.app.applicationDataDir
        // Keeps only entries whose name starts with app_dx_ and does not end with the current
        // version code, e.g. with version code 512, app_dx_511 is deleted and app_dx_512 kept;
        // listFiles yields null when the directory cannot be read, which skips the loop.
        File(applicationDataDir).listFiles(FileFilter { file: File? ->
            val currentVersionCode = AppConfig.getAppVersionCode().toString()
            file!!.name.startsWith("app_dx_") && !file.name.endsWith(currentVersionCode)
        })?.forEach {
            try {
                ELog.log(3, TAG, "clearDexCache delete:" + it.name)
                // A failed deletion is only logged, so the remaining directories are still tried.
                Files.deleteDirectory(it)
            } catch (e: IOException) {
                ELog.log(3, TAG, "deleteDexCache fail:" + it.name)
            }
        }
    }

    /**
     * 找到超过时间没有阅读的书的文件
     */
    private fun findBookPath(timeSpan: Long): Array<File>? {
        val booksPath = (WRBaseSqliteHelper.getAccountDBPath(AccountManager.getInstance().currentLoginAccountVid)
                + File.separator) + "books"
        return File(booksPath).listFiles { file: File ->
            if (!file.isDirectory) {
                false
            } else {
                val trackFile = File(file.absolutePath + File.separator + TRACK_FILE_NAME)
                val current = System.currentTimeMillis()
                // A missing track file counts as read one millisecond ago, so with timeSpan 0
                // every book directory matches, while any positive span skips books that were
                // never tracked.
                val isTimeOut = current - (if (!trackFile.exists()) current - 1 else trackFile.lastModified()) > timeSpan
                isTimeOut
            }
        }
    }

    private fun findComicCachePath(timeSpan: Long): Array<File>? {
        val accountDBPath = WRBaseSqliteHelper.getAccountDBPath(AccountManager.getInstance().currentLoginAccountVid)
        val booksPath = accountDBPath + File.separator + "books"
        val comicsPath = accountDBPath + File.separator + "comics"
        return File(comicsPath).listFiles { file: File ->
            if (!file.isDirectory) {
                false
            } else {
                // A comic's age is taken from the track file in the books directory of the same
                // name, not from anything under comics.
                val trackFile = File(booksPath, file.name + File.separator + TRACK_FILE_NAME)
                val current = System.currentTimeMillis()
                val isTimeOut = current - (if (!trackFile.exists()) current - 1 else trackFile.lastModified()) > timeSpan
                isTimeOut
            }
        }
    }

    private fun getBookCacheSize(bookIds: Array<File>?): Long {
        var size: Long = 0
        if (bookIds != null) {
            for (bookId in bookIds) {
                ELog.log(3, TAG, "getBookCacheSize bookId:" + bookId.name)
                size += getSize(bookId.absolutePath)
            }
        }
        return size
    }

    private fun getSize(path: String): Long {
        var size: Long = 0
        val file = File(path)
        if (file.exists()) {
            for (f in file.listFiles()) {
                // Recurses into subdirectories and adds plain file lengths, so directory entries
                // themselves add nothing.
                size += if (f.isDirectory) getSize(f.absolutePath) else f.length()
            }
        }
        return size
    }

    @JvmStatic
    fun trackReadingTime(bookId: String?) {
        if (bookId == null) {
            return
        }
        val bookPath = PathStorage.getBookPath(bookId)
        val track = File(bookPath + File.separatorChar + TRACK_FILE_NAME)
        if (track.exists()) {
            // Touching the file records the reading time that findBookPath later compares with its
            // span.
            track.setLastModified(System.currentTimeMillis())
        } else {
            try {
                track.createNewFile()
            } catch (e: IOException) {
                ELog.log(3, TAG, "trackReadingTime err", e)
            }
        }
    }

    fun allBooksCacheSize(): Long = getBookCacheSize(findBookPath(0))

    fun allComicsCacheSize(): Long = getBookCacheSize(findComicCachePath(0))

    /**
     * Nothing is scanned until the Observable is subscribed, and the scan then runs on whatever
     * scheduler the subscriber uses.
     */
    fun get30DaysNoReadCacheSize(): Observable<Pair<Long, String>> {
        return Observable.fromCallable { // 长时间没有读过的书
            // The span is in milliseconds, since it is compared with differences of
            // currentTimeMillis.
            val timeSpan: Long = CleanerModule.shortenBookStorageCleanTimeSpan.invoke()
            val bookSize = getBookCacheSize(findBookPath(timeSpan))
            val comicSize = getBookCacheSize(findComicCachePath(timeSpan))
            val allSize: Long = bookSize + comicSize;
            val readableSize: String = getReadableSize(allSize)

            ELog.log(3, TAG, "days size: book:$bookSize,comic:$comicSize," +
                    "total:$allSize,$readableSize")
            Pair(allSize, readableSize)
        }
    }

    fun getAllCacheSize(): Observable<Pair<Long, String>> {
        return Observable.fromCallable {
            val bookSize = allBooksCacheSize()
            val comicSize = allComicsCacheSize()
            val allSize: Long = bookSize + comicSize;
            val readableSize: String = getReadableSize(allSize)

            ELog.log(3, TAG, "book size:$bookSize,comic size:$comicSize," +
                    "$readableSize")
            Pair(allSize, readableSize)
        }
    }

    /** The same size and its readable text, read as a property. */
    val displayImageCacheSize: Pair<Long, String>
        /**
         * JvmName keeps this getter from clashing on the JVM with getDisplayImageCacheSize, which
         * has the same name and signature.
         */
        @JvmName("displayImageCacheSizeValue") get() = getDisplayImageCacheSize()

    fun getDisplayImageCacheSize(): Pair<Long, String> {
        val displayImgCacheSize = sizeOfDiskCache.invoke()
        return Pair(displayImgCacheSize, getReadableSize(displayImgCacheSize))
    }

    fun getReadableSize(size: Long): String {
        // Picks the largest unit the size reaches, e.g. 1536 bytes gives 1.50K and 5242880 gives
        // 5.00M; the decimal separator follows the default locale.
        return if (size.toDouble() >= 1024 * 1024 * 1024) {
            String.format(Locale.getDefault(), "%.2fG", size / (1024 * 1024 * 1024).toDouble())
        } else if (size.toDouble() >= 1024 * 1024) {
            String.format(Locale.getDefault(), "%.2fM", size / (1024 * 1024).toDouble())
        } else if (size.toDouble() >= 1024) {
            String.format(Locale.getDefault(), "%.2fK", size / 1024.toDouble())
        } else if (size > 1) {
            String.format(Locale.getDefault(), "%.2fB", size / 1.toDouble())
        } else {
            "0.00M"
        }
    }
}
