/*
 * Manages on-disk book storage for the logged-in account. The internal function fields are
 * reassignable hooks; with their defaults the ids are empty and deleteBook does nothing.
 * clearExtraChapterIndex scans every folder under the book path in the background and, for each
 * key, keeps only the newest index file per chapter. Both clean overloads work on the account's
 * books directory and call deleteBook. One deletes a given id list except the reading book; the
 * other selects by shelf membership and track.txt age.
 */
package com.tencent.calvaza.cleaner

import android.util.Log
import android.util.SparseArray
import com.tencent.calvaza.account.AccountManager
import com.tencent.calvaza.crashreport.WRCrashReport
import com.tencent.calvaza.easylog.ELog
import com.tencent.calvaza.model.storage.WRBaseSqliteHelper
import com.tencent.calvaza.scheduler.WRSchedulers
import java.io.File
import moai.io.Files
import rx.Observable

object BookStorageCleaner {
    internal var getReadingBookId: () -> String = { "" }
    internal var getListeningBookId: () -> String = { "" }
    internal var deleteBook: (String) -> Unit = { _ -> }
    internal var segmentVersion: () -> Int = { 2 }


    private val TAG = "BookStorageChecker"

    /** 章节结构信息*/
    private val chapterIndexs = SparseArray<File>()

    /**
     * 清理多余的章节信息文件
     */
    fun clearExtraChapterIndex() {
        val obs = Observable
            .fromCallable {
                val fileArray = File(PathStorage.getBookPath())
                // A missing path or a null listFiles result becomes an empty list, which the
                // filter then drops, so doOnNext never sees an empty list.
                return@fromCallable (if (fileArray.exists() && fileArray.isDirectory) { fileArray.listFiles()?.toMutableList() } else { mutableListOf() }) ?: mutableListOf()
            }
            .filter {
                it.isNotEmpty()
            }
            .doOnNext {
                repeat(it.size) {index ->
                    val bookFolder = it[index]

                    if (!bookFolder.exists() || !bookFolder.isDirectory) {
                        //  非法bookFolder不作处理
                        return@repeat
                    }

                    // listFiles may return null here; handleExtraChapterIndex returns early on
                    // null or empty arrays.
                    val contentList = bookFolder.listFiles()

                    //  章节json
                    handleExtraChapterIndex(contentList,".ts.")

                    //  点读数据json
                    handleExtraChapterIndex(contentList, ".story.")
                }
            }
        // Any exception, including one from a bad chapter file name, ends the scan silently
        // through onErrorResumeNext.
        obs.subscribeOn(WRSchedulers.background()).onErrorResumeNext(Observable.empty()).subscribe()
    }

    /**
     * @param key 指定扫描出来的json数据
     */
    private fun handleExtraChapterIndex(files: Array<File>?, key: String) {
        //  获取指定json列表
        if (files == null || files.isEmpty()) {
            return
        }

        // The map is a shared field, cleared here so that each folder and key is grouped on its
        // own.
        chapterIndexs.clear()
        repeat(files.size) {
            val file = files[it]
            if (!file.isDirectory && file.name.contains(key, false)) {
                // Trailing empty parts are dropped; e.g. "12.ts.json" splits into [12, ts, json],
                // three parts, so chapterUid is 12. Names with more or fewer parts are skipped,
                // and a non-numeric first part makes toInt throw outside the try.
                val info = file.name.split("\\.".toRegex()).dropLastWhile { part -> part.isEmpty() }.toTypedArray()
                if (info.size == 3) {
                    val chapterUid = info[0].toInt()
                    val lastFile = chapterIndexs.get(chapterUid)
                    if (lastFile != null) {
                        //  保留最新文件
                        val curModify = file.lastModified()
                        val lastModify = lastFile.lastModified()
                        // Files with equal timestamps match neither branch, so both stay and the
                        // map keeps the first one seen.
                        try {
                            when {
                                //  delete non-latest file
                                curModify < lastModify -> {
                                    Files.deleteQuietly(file)
                                }
                                //  delete lastFile and remember latest file
                                curModify > lastModify -> {
                                    Files.deleteQuietly(lastFile)
                                    chapterIndexs.put(chapterUid, file)
                                }
                            }
                        } catch (exception: Exception) {
                            ELog.log(Log.ERROR, TAG, "delete index failed", exception)
                        }
                    } else {
                        chapterIndexs.put(chapterUid, file)
                    }
                }
            }
        }
    }

    fun clean(bookIdList: List<String>, lectureBookIdList: List<String>, ttsBookIdList: List<String>) {
        if (!AccountManager.hasLoginAccount()) {
            return
        }

        // The account's books directory, with one subfolder per book id.
        val currentBookDir = WRBaseSqliteHelper.getAccountDBPath(AccountManager.getInstance().currentLoginAccountVid) + File.separator + "books"
        val playingReadBookId = getReadingBookId.invoke()
        try {
            for (bookId in bookIdList) {
                // The reading book is skipped; every other id is passed to deleteBook whether or
                // not its folder existed.
                if (bookId != playingReadBookId) {
                    val bookFile = File("$currentBookDir${File.separatorChar}$bookId${File.separatorChar}track.txt")
                    val isBookExist = bookFile.exists()
                    if (!isBookExist) {
                        // createNewFile throws if the book's folder does not exist, and the catch
                        // below then skips the remaining ids.
                        bookFile.createNewFile()
                    }
                    deleteBook.invoke(bookId)
                    ELog.log(Log.VERBOSE, TAG, "deleteBook:$bookId")
                }
            }
        } catch (e: Exception) {
            ELog.log(Log.DEBUG, TAG, "clean fail", e)
            WRCrashReport.reportToRDM(e.toString())
        }
    }

    fun clean(includeShelfBook: Boolean, timeSpan: Long) {
        if (!AccountManager.hasLoginAccount()) {
            return
        }

        val currentBookDir =
            WRBaseSqliteHelper.getAccountDBPath(AccountManager.getInstance().currentLoginAccountVid) +
                    File.separator + "books"
        // Only subdirectories are listed; a missing directory gives null and so an empty list.
        val bookFileArray = File(currentBookDir)
            .listFiles { file -> file.isDirectory }
        val bookDirList: MutableList<File> = bookFileArray?.toMutableList() ?: mutableListOf()

        try {
            val now = System.currentTimeMillis()
            for (bookFile in bookDirList) {
                val bookId = bookFile.name
                // With includeShelfBook false, only books the CleanerModule hook reports as off
                // the shelf are candidates.
                var shouldDelete =
                    if (includeShelfBook) true
                    else !(CleanerModule.isBookInMyShelf.invoke(bookId))

                if (shouldDelete) {
                    val trackFile = File("$currentBookDir${File.separatorChar}$bookId${File.separatorChar}track.txt")
                    val trackLastModify = if (trackFile.exists()) {
                        trackFile.lastModified()
                    } else {
                        // A missing track.txt counts as modified 1 ms ago: with timeSpan 0 the age
                        // of 1 is greater than 0 and the book is deleted, while any positive
                        // timeSpan keeps it.
                        now - 1
                    }
                    // E.g. with a 7-day span of 604,800,000 ms, a track file last touched 8 days
                    // ago is deleted, while one touched 6 days ago is kept.
                    if (now - trackLastModify > timeSpan) {
                        ELog.log(
                            Log.VERBOSE,
                            TAG,
                            "deleteBook:$bookFile,now:$now,track last modify:$trackLastModify,timeSpan:$timeSpan"
                        )
                        deleteBook.invoke(bookId)
                    }
                }
            }
        } catch (e: Exception) {
            // One exception stops the loop, so later folders wait for the next call.
            ELog.log(Log.DEBUG, TAG, "clean fail:$e")
            WRCrashReport.reportToRDM(e.toString())
        }
    }

}
