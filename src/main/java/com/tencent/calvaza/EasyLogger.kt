/*
 * Implements ELogger by forwarding each call to the app's own facilities: real-time reports go to
 * OsslogCollect, toasts to Toasts, error reports to WRCrashReport, and plain, long, image and DNS
 * logs to WRLog. The class holds no fields, so any instance behaves the same and its methods can
 * be called in any order.
 */
package com.tencent.calvaza

import com.tencent.calvaza.crashreport.WRCrashReport
import com.tencent.calvaza.easylog.ELogger
import com.tencent.calvaza.toastutil.Toasts
import com.tencent.calvaza.util.WRLog
import com.tencent.calvaza.util.log.osslog.OsslogCollect

class EasyLogger : ELogger {
    override fun logRealTime(key: Long) {
        OsslogCollect.logRealTimeReport(key)
    }

    override fun toast(message: String?, duration: Int) {
        // A duration of exactly 1 selects the long toast; every other value, including 0 or a
        // negative number, shows a short one.
        if (duration == 1) {
            Toasts.l(message)
        } else {
            Toasts.s(message)
        }
    }

    override fun report(message: String?) {
        WRCrashReport.reportToRDM(message)
    }

    override fun report(message: String?, throwable: Throwable?) {
        WRCrashReport.reportToRDM(message, throwable)
    }

    /**
     * No once-only tracking happens here; this forwards exactly as report(message) does.
     */
    override fun reportOnce(message: String?) {
        WRCrashReport.reportToRDM(message)
    }

    override fun longLog(tag: String?, message: String?) {
        WRLog.longlog(tag, message)
    }

    override fun imageLog(type: Int, tag: String?, message: String?) {
        WRLog.img(type, tag, message)
    }

    override fun imageLog(type: Int, tag: String?, message: String?, throwable: Throwable?) {
        WRLog.img(type, tag, message, throwable)
    }

    override fun log(type: Int, tag: String?, message: String?) {
        WRLog.log(type, tag, message)
    }

    override fun log(type: Int, tag: String?, message: String?, throwable: Throwable?) {
        WRLog.log(type, tag, message, throwable)
    }

    override fun dnsLog(type: Int, tag: String, message: String?) {
        WRLog.dns(type, tag, message)
    }
}
