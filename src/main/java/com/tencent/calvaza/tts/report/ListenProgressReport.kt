/*
 * Tracks how long one book is listened to, in whole seconds, and sends that time to a server in
 * chunks. startRecord binds the object to Watchers and opens an interval. report, reached as a
 * ProgressReportNotify, sends the elapsed time once it reaches REPORT_IGNORE_TIME and then
 * restarts the interval. stopRecord unbinds, sends any long-enough remainder and zeroes the start.
 * Subclasses supply the request by overriding reportListenTime, whose default sends nothing.
 */
package com.tencent.calvaza.tts.report

import com.tencent.calvaza.book.fragment.ProgressReportNotify
import com.tencent.calvaza.modelComponent.networkDomain.BooleanResult
import com.tencent.calvaza.scheduler.WRSchedulers
import com.tencent.calvaza.util.WRLog
import java.util.concurrent.atomic.AtomicBoolean
import moai.core.watcher.Watchers
import rx.Observable

abstract class ListenProgressReport(
    /**
     * 书籍ID
     *
     * */
    val mBookId: String
) : ProgressReportNotify {
    /**
     * Wall-clock start of the open interval in milliseconds; 0 means no interval is open, which
     * report treats as idle.
     */
    @Volatile
    private var reportBegin: Long = 0L
    /**
     * In seconds: 19 s elapsed keeps counting, while 20 s is sent.
     */
    open var REPORT_IGNORE_TIME = 20 /* 忽略时间，上报尽量减少无用请求量，小于时间就不找服务器上报了*/

    private val mIsBind = AtomicBoolean()

    @Synchronized
    override fun report() {
        if (reportBegin == 0L){ // 已经发过报告了（两次 stopRecord 之间没有再次调用 startRecord），当前活动中是空闲时间
            return
        }
        val duration = (System.currentTimeMillis() - reportBegin) / 1000
        if (duration >= REPORT_IGNORE_TIME){
            reportTime(duration)
            // Restarting from now keeps seconds from being sent twice, but the fraction cut off by
            // the division is dropped; 25.9 s sends 25 and loses 0.9 s.
            reportBegin = System.currentTimeMillis()
        }
    }

    protected open fun reportListenTime(bookId: String, time: Long): Observable<BooleanResult>{
        return Observable.empty()
    }

    /**
     * The request runs on a background scheduler, and ReportErrorHandler turns any error into an
     * empty stream, so a failed send is not retried.
     */
    protected open fun reportTime(time: Long) {
        reportListenTime(mBookId, time)
            .subscribeOn(WRSchedulers.background())
            .onErrorResumeNext(ReportErrorHandler())
            .subscribe()
    }

    @Synchronized
    fun startRecord() {
        // Repeated startRecord calls do nothing, so the interval start is not reset while
        // recording.
        if (!mIsBind.get()) {
            mIsBind.set(true)
            Watchers.bind(this)
            reportBegin = System.currentTimeMillis()
        }
    }

    @Synchronized
    fun stopRecord() {
        if (mIsBind.get()) {
            mIsBind.set(false)
            Watchers.unbind(this)

            val reportDuration = (System.currentTimeMillis() - reportBegin) / 1000
            WRLog.tts(4, TAG,"listen playTime $reportDuration")
            // Unlike report, a remainder under the threshold is discarded here; 12 s since the
            // last send is never reported.
            if (reportDuration >= REPORT_IGNORE_TIME) {
                reportTime(reportDuration)
            }
        }
        // 已经发过报告了，如果再次发送 stopRecord，说明当前是空闲时间
        reportBegin = 0
    }

    companion object {
        val TAG = "ListenProgressReport"
    }
}
