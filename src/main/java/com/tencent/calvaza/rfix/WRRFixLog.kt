/*
 * Adapts the RFix loader's IRFixLog interface to WRLog by mapping each method to the matching
 * android.util.Log priority constant. The e and w overloads that take a Throwable pass it through
 * as an extra argument.
 */
package com.tencent.calvaza.rfix

import android.util.Log

import com.tencent.rfix.loader.log.IRFixLog
import com.tencent.calvaza.util.WRLog

class WRRFixLog : IRFixLog {
    override fun d(tag: String?, msg: String?) {
        WRLog.log(Log.DEBUG, tag, msg)
    }

    override fun e(tag: String?, msg: String?) {
        WRLog.log(Log.ERROR, tag, msg)
    }

    override fun i(tag: String?, msg: String?) {
        WRLog.log(Log.INFO, tag, msg)
    }

    override fun v(tag: String?, msg: String?) {
        WRLog.log(Log.VERBOSE, tag, msg)
    }

    override fun w(tag: String?, msg: String?) {
        WRLog.log(Log.WARN, tag, msg)
    }

    override fun e(tag: String?, msg: String?, tr: Throwable?) {
        WRLog.log(Log.ERROR, tag, msg, tr)
    }

    override fun w(tag: String?, msg: String?, tr: Throwable?) {
        WRLog.log(Log.WARN, tag, msg, tr)
    }
}
