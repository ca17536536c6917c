/*
 * Deletes folders under the book path unless they belong to recent shelf books, the book being
 * read or user-downloaded books. cleanNoRecentBook checks a feature switch and an atomic busy
 * flag. It then works on a background scheduler: it enforces a minimum interval, saves the new
 * clean time, logs storage usage and fetches recent books. doOnNext builds the keep set and hands
 * a delete predicate to clean. Errors are swallowed, and the busy flag is cleared when the
 * subscription ends.
 */
package com.tencent.calvaza.clean

import android.content.Context
import android.util.Log
import androidx.compose.runtime.internal.StabilityInferred
import com.tencent.calvaza.accountservice.model.AccountSettingManager
import com.tencent.calvaza.buscollect.WRBusCollect
import com.tencent.calvaza.cleaner.PathStorage
import com.tencent.calvaza.kvDomain.generate.KVBookClean
import com.tencent.calvaza.kvDomain.generate.KVUserDownloadBook
import com.tencent.calvaza.modulecontext.ModuleContext
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.scheduler.WRSchedulers
import com.tencent.calvaza.shelfservice.model.ShelfService
import com.tencent.calvaza.util.queryWithStorageManager
import com.tencent.calvaza.util.WRLog
import java.io.File
import java.util.concurrent.atomic.AtomicBoolean
import moai.feature.Features
import moai.io.Files
import rx.Observable

@StabilityInferred(parameters = 0)
object AutoCleanTask {
    private const val TAG = "AutoCleanTask"
    /**
     * Set by compareAndSet before the pipeline starts and cleared only in doOnUnsubscribe, so a
     * call made while a run is in flight returns at once.
     */
    private val isCleaningRef = AtomicBoolean(false)

    fun cleanNoRecentBook(context: Context) {
        WRLog.log(Log.INFO, TAG, "cleanNoRecentBook start")
        if (!Features.get<Boolean>(FeatureBookCleanerSwitch::class.java)) {
            return
        }

        if (!isCleaningRef.compareAndSet(false, true)) {
            return
        }
        Observable.fromCallable {
            val bookClean = KVBookClean()
            val lastCleanTime = bookClean.lastCleanTime
            // The feature value is in minutes; e.g. 30 becomes 30 × 60,000 = 1,800,000 ms, and *
            // 1L widens it to Long.
            val cleanTime = (Features.get<Int>(FeatureBookCleanerTime::class.java)
                .times(60 * 1000) * 1L)
            val cleanLeastCount = Features.get<Int>(
                FeatureBookCleanerLeastCount::class.java
            )

            // 当前时间 - 上次清理时间 < 下次清理时间，则暂时不清理
            if (cleanTime == 0L || System.currentTimeMillis() - lastCleanTime < cleanTime) {
                // Reached when the interval is zero, or e.g. when the last clean was 10 minutes
                // ago and the interval is 30 minutes. The exception ends the stream before the
                // timestamp is updated, and onErrorResumeNext swallows it.
                throw RuntimeException("not time")
            }

            // Saved before any deletion, so a run that fails later still waits a full interval.
            bookClean.lastCleanTime = System.currentTimeMillis()
            bookClean.update()

            val storageUsageQueryRet = context.queryWithStorageManager(ModuleContext.isEinkLauncher)
            WRBusCollect.logPerformance(
                "einkSpace",
                storageUsageQueryRet.second,
                storageUsageQueryRet.first,
                if (ModuleContext.isEinkLauncher) "einkLauncher" else "eink"
            )

            val recentBookList = WRKotlinService.of(
                ShelfService::class.java
            ).getMyHomeShelfForSelect()
                .getRecentBook(cleanLeastCount)
            recentBookList
        }
            .doOnNext { fetchedRecentBookList ->
                val bookIdList = fetchedRecentBookList.map { info ->
                    info.bookId
                }.toMutableList()

                // The reading book and all downloaded books are kept even when not recent; toSet
                // removes duplicates.
                bookIdList.add(AccountSettingManager.getInstance().readingBookId)
                bookIdList.addAll(KVUserDownloadBook().bookList)
                val deleteWhiteList = bookIdList.toSet()

                // Entry names are compared with book ids, and && short-circuits, so deletion runs
                // only for names outside the keep set. The count is how many of those deletes
                // returned true.
                val cleanCount = clean(PathStorage.getBookPath()) { fileItem ->
                    !deleteWhiteList.contains(fileItem.name) && Files.deleteQuietly(fileItem)
                }

                WRLog.log(Log.INFO, TAG, "cleanNoRecentBook size : $cleanCount")
            }
            .subscribeOn(WRSchedulers.background())
            .onErrorResumeNext(Observable.empty())
            .doOnUnsubscribe {
                isCleaningRef.set(false)
            }
            .subscribe({

            }, {

            })
    }

    // Runs fileFilterFn on every entry of the directory at path and returns how many entries it accepted.
    private inline fun clean(path: String, fileFilterFn: (File) -> Boolean): Int {
        var cleanedCount = 0
        val dir = File(path)
        if (dir.isDirectory) {
            // A missing directory or a null listFiles result yields 0.
            val files = dir.listFiles()
            if (files != null) {
                for (tmp in files) {
                    if (fileFilterFn(tmp)) {
                        cleanedCount++
                    }
                }
            }
        }

        return cleanedCount
    }
}
