package com.tencent.calvaza.ds.read.comment.service

import com.tencent.calvaza.ds.utils.CurrentTime

open class TimeEvent(val time: Long = CurrentTime().nanoTime()) {
    /**
     * this > start; a negative time counts as later than any positive start
     */
    fun isAfter(start: Long): Boolean {
        // Example: time -5, start 10 gives true; time 5, start 10 gives false.
        return (time < 0 && start > 0) || time > start
    }
}
