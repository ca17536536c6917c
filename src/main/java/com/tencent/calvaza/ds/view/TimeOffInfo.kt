/*
 * Computes a deadline on the elapsedRealtime clock from timeLeft, treating zero or negative
 * timeLeft as now.
 */
package com.tencent.calvaza.ds.view

import android.os.SystemClock

data class TimeOffInfo(val index: Int, val timeLeft: Int, val mProgressIndex: Int) {
    val time: Long
        get() = if (timeLeft <= 0) {
            SystemClock.elapsedRealtime()
        } else {
            timeLeft + SystemClock.elapsedRealtime()
        }
}
