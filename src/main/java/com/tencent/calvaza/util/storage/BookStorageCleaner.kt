/*
 * Deletes locally stored book data for the logged-in account, working in a "books" folder under
 * that account's database path that holds one directory per book id. autoClean limits how often a
 * time-based sweep runs by using a stored check timestamp. The sweep treats each book's track.txt
 * modification time as its last-use time, and it spares the book being read and, unless forced,
 * books on the shelf. The list-based clean removes named books, TTS files and lecture downloads at
 * once, and clearExtraChapterIndex prunes duplicate chapter index files on a background scheduler.
 */
package com.tencent.calvaza.util.storage

import android.util.Log
import android.util.SparseArray
import com.tencent.calvaza.account.AccountManager
import com.tencent.calvaza.accountservice.model.AccountSettingManager
import com.tencent.calvaza.audio.WRAudioManager
import com.tencent.calvaza.audio.context.AudioPlayService
import com.tencent.calvaza.audio.player.LiveRequestFactory
import com.tencent.calvaza.book.BookService
import com.tencent.calvaza.bookshelf.model.ShelfService
import com.tencent.calvaza.cleaner.ComicStorageCleaner
import com.tencent.calvaza.feature.ShortenBookStorageClean
import com.tencent.calvaza.home.LightReadFeed.model.LightTimeLineService
import com.tencent.calvaza.model.kvDomain.KVCommonStorage
import com.tencent.calvaza.model.storage.WRBaseSqliteHelper
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.offline.model.OfflineDownload
import com.tencent.calvaza.offline.model.OfflineDownloadWatcher
import com.tencent.calvaza.offline.model.OfflineService
import com.tencent.calvaza.prefs.ConditionPrefs
import com.tencent.calvaza.prefs.Preferences
import com.tencent.calvaza.review.lecture.model.LectureReviewService
import com.tencent.calvaza.tinyfiles.TinyFilesManager
import com.tencent.calvaza.tts.wxtts.WXPlayerUtils
import com.tencent.calvaza.util.DateUtil
import com.tencent.calvaza.util.WRLog
import com.tencent.calvaza.util.WRSchedulers
import com.tencent.calvaza.util.rdm.WRCrashReport
import com.tencent.calvaza.reader.storage.PathStorage
import com.tencent.calvaza.scheduler.simpleSubscribe
import moai.core.watcher.Watchers
import moai.io.Files
import rx.Observable
import java.io.File
import java.io.FileFilter

object BookStorageCleaner {

    /**
     * Runs on the background scheduler. The comic cleaner runs with the same clean span only when
     * autoClean actually swept, so it shares the same rate limit.
     */
    abstract class BaseShortenBookStorageClean : ShortenBookStorageClean {
        override fun clean() {
            WRSchedulers.back(Runnable {
                if (autoClean(checkTimeSpan(), cleanTimeSpan())) {
                    ComicStorageCleaner.clean(false, cleanTimeSpan())
                }
            })
        }
    }

    class ShortenBookStorageCleanOn : BaseShortenBookStorageClean() {
        /**
         * Checks at most every 10 s (10000 ms) and clears books untouched for 5 minutes (300000
         * ms).
         */
        override fun checkTimeSpan(): Long {
            return 10000L
        }

        override fun cleanTimeSpan(): Long {
            return 300000L
        }
    }

    class ShortenBookStorageCleanOff : BaseShortenBookStorageClean() {
        /**
         * Clears books untouched for 30 days, checking at most once a day.
         */
        override fun cleanTimeSpan(): Long {
            return ONE_MONTH
        }

        override fun checkTimeSpan(): Long {
            return ONE_DAY
        }
    }

    private var TAG = "BookStorageChecker"
    private val ONE_DAY = DateUtil.TIME_MILLIS_DAY.toLong()
    private val ONE_MONTH = ONE_DAY * 30L

    /**
     * Returns true only when more than checkTimeSpan has passed since the stored check time. For
     * example, with a span of one day and a last check 2 hours ago, it returns false and deletes
     * nothing.
     */
    internal fun autoClean(checkTimeSpan: Long, cleanTimeSpan: Long): Boolean {
        val curTime = System.currentTimeMillis()
        if (curTime - Preferences.of(ConditionPrefs::class.java).checkCleanBooksTime > checkTimeSpan) {
            // The timestamp is saved before the sweep, so a sweep that throws is not retried until
            // the next span has passed.
            Preferences.of(ConditionPrefs::class.java).checkCleanBooksTime = curTime
            // force is false here, so books on the shelf are kept.
            clean(false, cleanTimeSpan)
            return true
        }
        return false
    }

    /**
     * Unlike the timed sweep, these ids are deleted whatever their age or shelf status. The only
     * ids kept are the book being read and, for TTS and lecture ids, the audio that is playing. An
     * exception on any id stops the rest of all three lists, because one try covers them all.
     */
    fun clean(bookIdList: MutableList<String>, lectureBookIdList: MutableList<String>, ttsBookIdList: MutableList<String>) {
        if (!AccountManager.hasLoginAccount()) {
            return
        }
        val accountDBPath = WRBaseSqliteHelper.getAccountDBPath(AccountManager.getInstance().currentLoginAccountVid) + File.separator + "books"
        val readingBookId = AccountSettingManager.getInstance().readingBookId
        val currentAudioItem = AudioPlayService.getCurrentAudioItem()
        val playingBookId = currentAudioItem?.bookId
        try {
            bookIdList
                    .filter { it != readingBookId }
                    .forEach {
                        val trackFile = File(accountDBPath + File.separatorChar + it + File.separatorChar + "track.txt")
                        if (!trackFile.exists()) {
                            trackFile.createNewFile()
                        }
                        WRLog.log(Log.VERBOSE, TAG, "deleteBook:$it")
                        WRKotlinService.of(BookService::class.java).clearBookData(it)
                        // Each kind of deletion reports to OfflineDownloadWatcher with its own
                        // type code and a progress of -1.
                        Watchers.of(OfflineDownloadWatcher::class.java).bookDownloadProgress(it, 1, -1)
                    }
            // An id that matches the playing book is kept unless a player exists and reports that
            // it is not playing. With no player at all, the check compares null with false, so the
            // playing book is kept.
            ttsBookIdList
                    .filter { it != playingBookId || AudioPlayService.getCurAudioPlayer()?.isPlaying == false }
                    .forEach {
                        WXPlayerUtils.deleteFile(it)
                        Watchers.of(OfflineDownloadWatcher::class.java).bookDownloadProgress(it, 3, -1)
                        WRLog.log(Log.VERBOSE, TAG, "delete TTS:$it success")
                    }
            lectureBookIdList
                    .filter { it != playingBookId || AudioPlayService.getCurAudioPlayer()?.isPlaying == false }
                    .forEach {
                        // These three global resets run once per lecture id, not once per call.
                        WRAudioManager.stopAllTask()
                        LiveRequestFactory.clearRequestCache()
                        TinyFilesManager.instance().clearCache()
                        WRKotlinService.of(LectureReviewService::class.java).clearLectureVidRankStatueByBookId(it)
                        // A lecture's offline row (and its downloaded review ids) now stands in OfflineLecture.
                        val offlineBook = OfflineDownload.getOfflineLecture(it)
                        if (offlineBook != null) {
                            // Review ids starting with "not_" are skipped. For the rest, the KV
                            // entry's cache file is deleted before the entry itself.
                            offlineBook.downloadReviewIds?.let {
                                it.filter { !it.startsWith("not_") }
                                    .forEach {
                                        val storage = KVCommonStorage(it)
                                        storage.getCacheFile()?.let {
                                            Files.deleteQuietly(File(it))
                                        }
                                        storage.delete()
                                    }
                            }
                        }
                        // The lecture's offline record is removed only after its review caches are
                        // gone.
                        WRKotlinService.of(OfflineService::class.java).deleteOfflineByBookIdAndType(it, OfflineService.OFFLINE_LECTURE_TYPE)
                        Watchers.of(OfflineDownloadWatcher::class.java).bookDownloadProgress(it, 2, -1)
                        WRLog.log(Log.VERBOSE, TAG, "deleteLecture:$it success")
                    }
        } catch (e: Exception) {
            WRLog.log(Log.DEBUG, TAG, "clean fail", e)
            WRCrashReport.reportToRDM(e.toString())
        }
    }

    /**
     * Scans every directory under books and treats each folder name as a book id. force makes
     * shelf books eligible too.
     */
    fun clean(force: Boolean, timeSpan: Long) {
        if (!AccountManager.hasLoginAccount()) {
            return
        }
        val accountDBPath = WRBaseSqliteHelper.getAccountDBPath(AccountManager.getInstance().currentLoginAccountVid) + File.separator + "books"
        // listFiles gives null when the folder is missing or unreadable, which becomes an empty
        // list and so no deletions.
        val bookList = File(accountDBPath).listFiles(FileFilter { it.isDirectory })?.toList()
                ?: arrayListOf()
        val readingBookId = AccountSettingManager.getInstance().readingBookId
        try {
            val now = System.currentTimeMillis()
            bookList.filter { it.name != readingBookId }
                    .forEach { file ->
                        val bookId = file.name
                        run {
                            if (!force && WRKotlinService.of(ShelfService::class.java).isBookInMyShelf(bookId)) {
                                return@run
                            }
                            // A missing track.txt is created with the current time as its
                            // modification time, so an untracked book survives this pass and
                            // starts aging from now.
                            val trackFile = File(accountDBPath + File.separatorChar + bookId + File.separatorChar + "track.txt")
                            if (!trackFile.exists()) {
                                trackFile.createNewFile()
                            }
                            // For example, with timeSpan 300000 and a track file modified 360000
                            // ms ago, 360000 > 300000, so the book's data is cleared.
                            if (trackFile.exists() && (now - trackFile.lastModified() > timeSpan)) {
                                WRLog.log(Log.VERBOSE, TAG, "deleteBook:" + file + ",now:" + now + ",track last modify:" + trackFile.lastModified() + ",timeSpan:" + timeSpan)
                                WRKotlinService.of(BookService::class.java).clearBookData(bookId)
                            }
                        }
                    }

            // The timeline is synced after the sweep, and any error becomes an empty completion so
            // it does not reach the subscriber.
            WRKotlinService.of(LightTimeLineService::class.java).syncTimeline()
                    .onErrorResumeNext(Observable.empty()).subscribe()
        } catch (e: Exception) {
            WRLog.log(Log.DEBUG, TAG, "clean fail:$e")
            WRCrashReport.reportToRDM(e.toString())
        }
    }

    /**
     * 清理书籍目录下同一章节重复的索引文件
     */
    fun clearExtraChapterIndex() {
        // A missing book path yields an empty list, and the filter stops an empty list before
        // doOnNext.
        Observable.fromCallable {
            val dir = File(PathStorage.getBookPath())
            if (dir.exists() && dir.isDirectory) {
                dir.listFiles()?.toList() ?: arrayListOf()
            } else {
                arrayListOf<File>()
            }
        }.filter { !it.isNullOrEmpty() }
            .doOnNext { files ->
                files?.filter { it != null && it.exists() && it.isDirectory }
                    ?.map { folder ->
                        folder.listFiles()
                    }?.forEach {
                        // Each book folder's listing is scanned twice, once per suffix, so .ts.
                        // and .story. files are de-duplicated separately even when they share a
                        // chapter number.
                        handleExtraChapterIndex(it, ".ts.")
                        handleExtraChapterIndex(it, ".story.")
                    }
            }.subscribeOn(WRSchedulers.background())
            .simpleSubscribe()
    }

    /**
     * Map from chapter index to the newest file seen so far in the current pass. It is reused
     * across calls and cleared at the start of each handleExtraChapterIndex.
     */
    private val chapterIndexs = SparseArray<File>()

    /**
     * For each chapter index, keeps only the most recently modified file whose name contains
     * suffix and splits into exactly three dot-separated parts, the first part being the chapter
     * number.
     */
    internal fun handleExtraChapterIndex(files: Array<File>?, suffix: String) {
        if (files.isNullOrEmpty()) {
            return
        }
        chapterIndexs.clear()
        files.asSequence()
            .filter { it != null && !it.isDirectory }
            .filter { it.name.contains(suffix) }
            .forEach { file ->
                file.name.split("\\.".toRegex()).dropLastWhile { it.isEmpty() }.run {
                    // Trailing empty parts are dropped first, so "12.ts.a" and "12.ts.a." both
                    // give three parts with chapter 12. Names with more or fewer parts are
                    // skipped.
                    if (size != 3) {
                        // 文件名不是三段式的跳过
                        return@forEach
                    }
                    val chapterIndex = get(0).toInt()
                    val preFile = chapterIndexs[chapterIndex]
                    if (preFile == null) {
                        chapterIndexs.put(chapterIndex, file)
                    } else {
                        // 同一章节只保留修改时间较新的文件
                        val fileLM = file.lastModified()
                        val preFileLM = preFile.lastModified()
                        try {
                            // For example, take 12.ts.a modified at 100 and 12.ts.b modified at
                            // 200. Whichever is seen second, the one at 100 is deleted and 12.ts.b
                            // stays in the map. When the times are equal, both files are kept.
                            if (fileLM < preFileLM) {
                                Files.deleteQuietly(file)
                            } else if (fileLM > preFileLM) {
                                Files.deleteQuietly(preFile)
                                chapterIndexs.put(chapterIndex, file)
                            }
                        } catch (e: Exception) {
                            WRLog.log(Log.ERROR, TAG, "delete index failed", e)
                        }
                    }
                }
            }
    }

}
