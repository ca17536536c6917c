/*
 * Milliseconds elapsed on the boot clock since a value that elapsedRealtime returned earlier.
 */
package com.tencent.calvaza.ds.utils

import android.os.SystemClock

@Suppress("NOTHING_TO_INLINE")
inline val Long.cost: Long
    get() = SystemClock.elapsedRealtime() - this
