/*
 * Times listening to playingItem and sends the elapsed seconds plus reading progress to the report
 * service. start() stamps the clock, report() sends the interval so far and restarts it, and
 * stopAndReport() sends it and clears the clock so later calls do nothing until start() runs
 * again.
 */
package com.tencent.calvaza.ds.mp

import android.os.SystemClock
import com.tencent.calvaza.audio.itor.AudioItem
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.reportservice.model.ReportService
import com.tencent.calvaza.scheduler.WRSchedulers
import com.tencent.calvaza.book.fragment.ProgressReportNotify
import com.tencent.calvaza.util.WRLog
import moai.core.watcher.Watchers
import rx.Observable

/**
 * 公众号听书进度上报
 */
object MpTTSProgressReportNotify : ProgressReportNotify {
    private const val TAG = "MpTTSProgressReportNotify"
    private const val REPORT_IGNORE_TIME = 1 //上报时间不超过1秒的忽略
    var playingItem: AudioItem? = null

    private var startTime = 0L

    init {
        Watchers.bind(this)
    }

    private fun reportTime(reportTime: Long) {
        // Integer division truncates, so 1999 ms becomes 1 second and is skipped by the check
        // below.
        val reportTimeSeconds = reportTime / 1000
        val item = playingItem
        if (item != null && reportTimeSeconds > REPORT_IGNORE_TIME) {
            // Percent read, e.g. 250 of 1000 characters gives 25.
            val progress = ((item.chapterPosInChar.toDouble() / item.contentLength.toDouble()) * 100).toInt()
            // Runs on a background scheduler; errors are swallowed, and null ids are sent as empty
            // strings.
            WRKotlinService.of<ReportService>().updateMpTTSTime(
                    item.bookId ?: "", item.reviewId
                    ?: "", reportTimeSeconds, progress, item.contentLength)
                    .subscribeOn(WRSchedulers.background())
                    .onErrorResumeNext { Observable.empty() }
                    .subscribe()
        }
    }

    @Synchronized
    override fun report() {
        // Zero means not started, so nothing is sent.
        if (startTime == 0L) return
        reportTime(SystemClock.elapsedRealtime() - startTime)
        // Restart so the next report covers only new time.
        startTime = SystemClock.elapsedRealtime()
        WRLog.timeLine(4, TAG, "report mBookId:${playingItem?.bookId}")
    }

    @Synchronized
    fun start() {
        startTime = SystemClock.elapsedRealtime()
        WRLog.timeLine(4, TAG, "start mBookId:${playingItem?.bookId}")
    }

    @Synchronized
    fun stopAndReport() {
        if (startTime == 0L) return
        reportTime(SystemClock.elapsedRealtime() - startTime)
        startTime = 0L
        WRLog.timeLine(4, TAG, "stopAndReport mBookId:${playingItem?.bookId}")
    }
}
