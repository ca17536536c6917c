// Stand-in for the performance monitor's Logger (the maker's SDK, not served): writes to android.util.Log.
package com.tencent.rmonitor.common.logger

import android.util.Log

object Logger {
    fun v(tag: String, msg: String) { Log.v(tag, msg) }
    fun d(tag: String, msg: String) { Log.d(tag, msg) }
    fun i(tag: String, msg: String) { Log.i(tag, msg) }
    fun w(tag: String, msg: String) { Log.w(tag, msg) }
    fun e(tag: String, msg: String) { Log.e(tag, msg) }
    fun e(tag: String, msg: String, t: Throwable?) { Log.e(tag, msg, t) }
}
