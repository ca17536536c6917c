// Stand-in for the config delivery SDK's logger and tag helper (the maker's SDK, not served): logs
// through android.util.Log; detail lines only when asked.
package com.tencent.rdelivery.util

import android.util.Log

open class Logger {
    open fun d(tag: String, msg: String, enableDetailLog: Boolean = true) {
        if (enableDetailLog) Log.d(tag, msg)
    }

    open fun i(tag: String, msg: String, enableDetailLog: Boolean = true) {
        if (enableDetailLog) Log.i(tag, msg)
    }

    open fun e(tag: String, msg: String, throwable: Throwable? = null) {
        Log.e(tag, msg, throwable)
    }
}

/** The tag with the extra tag appended, e.g. ("Reader", "shelf") gives "Reader_shelf". */
fun getFinalTag(tag: String, extraTag: String?): String =
    if (extraTag.isNullOrEmpty()) tag else "${tag}_$extraTag"
