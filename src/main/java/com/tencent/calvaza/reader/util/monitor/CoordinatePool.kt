/*
 * Hands out Coordinate objects for pages not yet checked and checks the queued ones one at a time
 * on a background scheduler. The number handed out is capped by a count of free slots. obtain
 * marks the page and takes a slot, and pushToCheck queues the filled Coordinate. checkCoordinate
 * then checks it, reports timing and element count, and frees the slot.
 */
package com.tencent.calvaza.reader.util.monitor

import android.util.Log
import android.util.SparseArray
import com.google.common.cache.CacheBuilder
import com.google.common.cache.CacheLoader
import com.tencent.calvaza.scheduler.WRSchedulers
import com.tencent.calvaza.util.WRLog
import com.tencent.calvaza.util.log.osslog.OsslogCollect
import com.tencent.calvaza.util.log.osslog.OsslogDefine
import java.util.LinkedList
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

class CoordinatePool {
    companion object {
        const val TAG = "CoordinatePool"
        const val maxSize = 100
        private val sQueueSync = Any()
        private val idleQueue: LinkedList<Coordinate> = LinkedList<Coordinate>()
        private val runQueue: LinkedList<Coordinate> = LinkedList<Coordinate>()
        /**
         * Free slots, starting at maxSize; obtain takes one and each finished check gives one
         * back.
         */
        private val idleCount = AtomicInteger(maxSize)
        private val isChecking = AtomicBoolean(false)
        /**
         * Maps book id to chapter uid to the set of page positions already handed out; a book not
         * yet cached loads as an empty array.
         */
        private val pageCheckCache = CacheBuilder.newBuilder().build(object : CacheLoader<String, SparseArray<HashSet<String>>>() {
            override fun load(key: String): SparseArray<HashSet<String>> = SparseArray()
        })

        /**
         * 检查坐标，并回收
         */
        private fun checkCoordinate() {
            // getAndSet lets only one caller run the check; others return at once, and the runner
            // re-checks the queue after clearing the flag.
            if (!isChecking.getAndSet(true)) {
                synchronized(sQueueSync) { runQueue.poll() }?.let { coordinate ->
                    val startTime = System.currentTimeMillis()
                    val checkCount = coordinate.check()
                    val costTime = (System.currentTimeMillis() - startTime)
                    WRLog.log(Log.INFO, TAG, "check bookId:${coordinate.bookId} chapterUid:${coordinate.chapterUid} pagePos:${coordinate.pagePos} coordinate cost {${costTime}}ms")
                    if (checkCount > 0) {
                        OsslogCollect.logReport(OsslogDefine.LogicError.coordinate_check, costTime.toDouble(), false, true)
                        // Guarded by checkCount > 0; the division is on Long, so 25 ms over 10
                        // elements reports 2.
                        OsslogCollect.logReport(OsslogDefine.LogicError.coordinate_check_per, (costTime / checkCount).toDouble(), false, true)
                    }
                    OsslogCollect.logReport(OsslogDefine.LogicError.element_per_page, checkCount.toDouble(), false, true)
                    idleCount.addAndGet(1)
                }
                isChecking.set(false)
                if (!runQueue.isEmpty()) {
                    checkCoordinate()
                }
            }
        }

        /**
         * 清除章节的检查缓存
         */
        fun clearCheckCache(bookId: String, chapterUid: Int) {
            // Removes one chapter's entries so its pages can be obtained again; a book not cached
            // is loaded as empty first.
            pageCheckCache[bookId].remove(chapterUid)
        }


        fun clearCheckCache(bookId: String) {
            pageCheckCache.invalidate(bookId)
        }

        fun obtain(bookId: String, chapterUid: Int, pagePos: String): Coordinate? {
            pageCheckCache[bookId].apply {
                val checkedPageList = get(chapterUid)
                if (checkedPageList?.contains(pagePos) == true) {
                    // 已经校验过的页面
                    return null
                }
                // The page is marked before a free slot is known, so a null return below still
                // leaves it marked until the cache is cleared.
                val pageList = checkedPageList ?: HashSet<String>().apply {
                    put(chapterUid, this)
                }
                pageList.add(pagePos)
            }
            if (idleCount.get() > 0) {
                return synchronized(sQueueSync) {
                    val coordinate = if (!idleQueue.isEmpty()) {
                        idleQueue.poll()!!.apply { reset() }
                    } else {
                        Coordinate()
                    }
                    idleCount.decrementAndGet()
                    return@synchronized coordinate
                }
            }
            return null
        }

        fun pushToCheck(coordinate: Coordinate) {
            // LinkedList.push adds at the head and poll takes from the head, so the newest queued
            // page is checked first.
            synchronized(sQueueSync) { runQueue.push(coordinate) }
            WRSchedulers.back {
                checkCoordinate()
            }
        }
    }
}
