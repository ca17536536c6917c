/*
 * Shares one TrackSttWatcher per track id across callers by keeping a reference count for each in
 * a concurrent map. getWatcher creates or reuses a holder and raises its count, and release lowers
 * it. When a count reaches zero, removal is put off for five seconds, so a quick re-request reuses
 * the same watcher. In once-only mode, every other listed watcher is released so that only the
 * latest stays counted.
 */
package com.tencent.calvaza.weHear.lyrics.domain

import com.tencent.calvaza.easylog.ELog
import com.tencent.calvaza.weHear.lyrics.entity.TrackSTTPosInfoNode
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

object LyricsService {
    var currentTrackSTTNode: TrackSTTPosInfoNode? = null
    private val scopeErrorHandler = CoroutineExceptionHandler { _, exception ->
        ELog.e("LyricsService", "scopeError", exception)
    }
    /**
     * SupervisorJob keeps one failing coroutine from cancelling the others; the handler only logs
     * the failure.
     */
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO + scopeErrorHandler)

    val lyricsUsedMap = ConcurrentHashMap<String, LyricsHolder>()

    private val watcherList = mutableListOf<TrackSttWatcher>()

    /**
     * Releases each listed watcher other than the given one, then leaves only the given one in the
     * list; synchronized because the list is not thread-safe.
     */
    @Synchronized
    private fun updateForOnce(watcher: TrackSttWatcher) {
        try {
            watcherList.forEach {
                if (it != watcher) {
                    release(it.trackId)
                }
            }
            watcherList.clear()
            watcherList += watcher
        } catch (e: Throwable) {

        }
    }

    fun getWatcher(albumId: String, trackId: String, onlyIncreaseOnce: Boolean = false): TrackSttWatcher {
        var holder = lyricsUsedMap[trackId]

        if (holder == null) {
            holder = LyricsHolder(AtomicInteger(1), TrackSttWatcher(scope, albumId, trackId))
            // Another thread may have stored a holder first; that one wins, and its count is
            // raised instead.
            val oldHolder = lyricsUsedMap.putIfAbsent(trackId, holder)
            if (oldHolder != null) {
                oldHolder.count.incrementAndGet()
                return oldHolder.watcher
            }
        } else {
            // compareAndSet only revives a count that fell to zero (0 becomes 1, 2 stays 2), so
            // repeated once-only calls don't stack up.
            if (onlyIncreaseOnce) {
                holder.count.compareAndSet(0, 1)
                updateForOnce(holder.watcher)
            } else {
                holder.count.incrementAndGet()
            }
        }
        return holder.watcher
    }

    fun release(trackId: String) {
        val watcher = lyricsUsedMap[trackId] ?: return
        // Dropping to zero schedules the removal, and the count is checked again after the delay:
        // a getWatcher call in between raises it, which keeps the holder.
        if (watcher.count.decrementAndGet() == 0) {
            // Keep the holder for a while in case it is requested again soon
            scope.launch {
                delay(5000L)
                if (watcher.count.get() == 0) {
                    val removeHolder = lyricsUsedMap.remove(trackId)
                    removeHolder?.watcher?.release()
                }
            }
        }

    }
}
