/*
 * Runs a throttled storage cleanup. clean moves the work to a background scheduler, where
 * autoClean compares the current time with the last check time kept in device storage. Books are
 * cleaned only when more than checkTimeSpan has passed, and comics only after that. Subclasses
 * choose both spans, and errors in the chain are swallowed.
 */
package com.tencent.calvaza.feature

import com.alibaba.fastjson.JSON
import com.tencent.calvaza.cleaner.BookStorageCleaner
import com.tencent.calvaza.cleaner.ComicStorageCleaner
import com.tencent.calvaza.kvDomain.generate.KVDeviceRelatedStorage
import com.tencent.calvaza.preferences.ConditionDeviceStorage
import com.tencent.calvaza.scheduler.WRSchedulers
import rx.Observable

abstract class BaseShortenBookStorageClean : ShortenBookStorageClean {
    private fun autoClean(checkTimeSpan: Long, cleanTimeSpan: Long): Boolean {
        val nowTime = System.currentTimeMillis()
        val checkCleanBooksTime = ConditionDeviceStorage.checkCleanBooksTime
        // the stored value is JSON; fall back to the default when nothing is stored
        val lastTime = JSON.parseObject(
            KVDeviceRelatedStorage(checkCleanBooksTime.prefix + checkCleanBooksTime.prefKey).value,
            Long::class.javaObjectType
        ) ?: checkCleanBooksTime.defaultValue
        // Example: span 10000, last 0, now 15000 gives 15000 > 10000, so cleaning runs; the time
        // is stored before cleaning, so a failing clean still waits a full span.
        if (nowTime - (lastTime as Number).toLong() > checkTimeSpan) {
            ConditionDeviceStorage.checkCleanBooksTime.set(nowTime)
            BookStorageCleaner.clean(false, cleanTimeSpan)
            return true
        }
        return false
    }

    override fun clean() {
        Observable.fromCallable {
            val isAutoClean = autoClean(checkTimeSpan(), cleanTimeSpan())
            if (isAutoClean) {
                ComicStorageCleaner.clean(false, cleanTimeSpan())
            }
        }.subscribeOn(WRSchedulers.background())
            .onErrorResumeNext(EmptyOnErrorFunc())
            .subscribe()
    }
}
