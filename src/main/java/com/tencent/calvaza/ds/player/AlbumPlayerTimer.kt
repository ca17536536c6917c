/*
 * Tracks one running interval as an elapsed-realtime start mark in an AtomicLong, where zero means
 * not started. markStart opens the interval, markEndAndGetDuration closes it, and the two update
 * methods return the time passed while moving the mark forward to now.
 */
package com.tencent.calvaza.ds.player

import android.os.SystemClock
import java.util.concurrent.atomic.AtomicLong

class AlbumPlayerTimer {
    private val startTimeRef: AtomicLong = AtomicLong(0)
    fun markEndAndGetDuration(): Long {
        val startTime = startTimeRef.getAndSet(0)
        return if (startTime == 0L) 0 else SystemClock.elapsedRealtime() - startTime
    }

    fun markStart(): Boolean {
        return startTimeRef.compareAndSet(0, SystemClock.elapsedRealtime())
    }

    fun updateStartTimeAndGetDuration(): Long {
        val now = SystemClock.elapsedRealtime()
        while (true) {
            val startTime = startTimeRef.get()
            // A start at or after now returns 0 and leaves the mark in place.
            if (startTime == 0L || startTime >= now) return 0
            if (startTimeRef.compareAndSet(startTime, now)) {
                return now - startTime
            }
        }
    }

    fun updateStartTimeIfPassOver(duration: Long): Long {
        while (true) {
            val startTime = startTimeRef.get()
            if (startTime == 0L) return 0
            val now = SystemClock.elapsedRealtime()
            val passed = now - startTime
            // Before the duration has passed, the mark stays, so elapsed time keeps building.
            if (passed < duration) return 0
            if (startTimeRef.compareAndSet(startTime, now)) {
                return passed
            }
        }
    }
}
