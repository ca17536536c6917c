/*
 * Tracks how long a PDF is read and reports the reading time and progress. onResume stamps the
 * start time of the current page. Each page change in turnPage and each onPause adds the elapsed
 * interval to readingTime, and an interval that looks too long is replaced with a capped amount.
 * onPause then saves the current page locally and calls report, which turns the time into seconds,
 * clears the total, computes a percentage and sends it through ProgressReporter. At 100 percent,
 * report also marks the book finished.
 */
package com.tencent.calvaza.pdf.fragment

import android.util.Log
import com.tencent.calvaza.accountservice.model.AccountSettingManager
import com.tencent.calvaza.book.OnceInReader
import com.tencent.calvaza.book.feature.ReadingTimeAcceleration
import com.tencent.calvaza.book.fragment.ProgressReporter
import com.tencent.calvaza.bookservice.model.BookService
import com.tencent.calvaza.buscollect.WRBusCollect
import com.tencent.calvaza.feature.FeatureMaxReadingTime
import com.tencent.calvaza.kvDomain.generate.KVPdfProgress
import com.tencent.calvaza.model.domain.BookExtra
import com.tencent.calvaza.modelComponent.networkDomain.BooleanResult
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.osslog.kvLog.KVLog
import com.tencent.calvaza.reader.domain.ReaderAdBanner
import com.tencent.calvaza.reportservice.model.ReportService
import com.tencent.calvaza.scheduler.WRSchedulers
import com.tencent.calvaza.util.WRLog
import java.util.ArrayDeque
import moai.core.utilities.Maths
import moai.core.watcher.Watchers
import moai.feature.Features
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1

class PdfProgressReportStrategy(var pdfInfo: PdfInfo) {
    private val mOnceInReader by lazy {
        OnceInReader<String, ReaderAdBanner>(TAG)
    }

    @Volatile
    private var started = false
    private var mBookExtra: BookExtra
    /**
     * Feature value in seconds converted to milliseconds; it is the base cap on the time credited
     * for one page interval.
     */
    private val MAX_READING_TIME = (Features.get<Int>(FeatureMaxReadingTime::class.java).toInt() * 1000).toLong()
    private val pageTurningCount = AccountSettingManager.instance.getFilterPageTurningCount()
    /**
     * Minimum time in milliseconds a page must stay open for that turn to count toward a steady
     * reading run.
     */
    private val pageTurningTime = (AccountSettingManager.instance.getFilterPageTurningTime() * 1000).toLong()
    /**
     * pageTimes and pageNumbers together hold one run of qualifying page turns: each interval and
     * the page that was left. Both are cleared when the run breaks.
     */
    private val pageTimes = ArrayDeque<Long>(pageTurningCount)
    private val pageNumbers = ArrayDeque<Int>(pageTurningCount)

    /*
    Estimated reading time per page.
     */
    var estimateReadingSpeed = 0L
        private set
    private var mProgress = 0
    private val mOriginProgressBase = 0
    @Volatile
    var isReportProgressFail: Boolean = false
        private set

    /*
    Reading time accumulated since the last report.
     */
    private var readingTime = 0L

    /*
    The continuous read time, reset on pause.
     */
    private var continuedReadingTime = 0L

    /*
    The start time of read.
     */
    private var pageStartReadingTime = 0L
    /**
     * Starts at -1, so the first turnPage call always counts as a page change.
     */
    private var pageNumber = -1
    private var hourCount = 0
    private var enableReadingProgress = true

    companion object {
        private const val TAG = "PdfProgressReportStrategy"
    }
    init {
        val bookExtra = BookExtra()
        bookExtra.bookId = pdfInfo.bookId
        mBookExtra = bookExtra
        // Fetches the saved reading data on a background thread and applies it on the main thread.
        // The PDF-specific progress and time are used whenever they are not -1.
        WRKotlinService.of(BookService::class.java).getMyReadingData(pdfInfo.bookId, true, true)
                .subscribeOn(WRSchedulers.background())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ bookExtra: BookExtra ->
                    WRLog.log(Log.DEBUG, TAG, "init: ${bookExtra.otherPdfProgress}/${bookExtra.otherPdfReadingTime}; ${bookExtra.progress}/${bookExtra.readingTime}")
                    mBookExtra = bookExtra
                    mProgress = if (bookExtra.otherPdfProgress > -1) bookExtra.otherPdfProgress else bookExtra.progress
                    if (mProgress > 0 && pdfInfo.totalPage > 0) {
                        val readingTime = if (bookExtra.otherPdfReadingTime > -1) bookExtra.otherPdfReadingTime else bookExtra.readingTime.toLong()
                        // Multiplies before dividing to keep integer precision. Example:
                        // readingTime 3000, progress 50, totalPage 20 gives 3000*100/50/20 = 300.
                        estimateReadingSpeed = readingTime * 100 / mProgress / pdfInfo.totalPage
                    }
                }, {})
    }

    /**
     * Adds the current interval to the continuous total only when isCalculated accepts it. It does
     * not move pageStartReadingTime, so it must run before calculateReadingTime.
     */
    private fun calculateContinuedReadingTimeRemain() {
        val now = System.currentTimeMillis()
        if (isCalculated(now) && now - pageStartReadingTime > 0) {
            continuedReadingTime += now - pageStartReadingTime
        }

    }

    private fun calculateReadingTime() {
        val now = System.currentTimeMillis()
        if (isCalculated(now)) {
            if (now - pageStartReadingTime > 0) {
                readingTime += now - pageStartReadingTime
            } else {
                WRBusCollect.logReadingTimeIgnore(pdfInfo.bookId, "pdf_reader", 0, "GUARD_NEGATIVE_TIME", "effective seconds = 0")
                WRLog.log(Log.ERROR, TAG, "calculateReadingTime error now:$now,pageStartReadingTime:$pageStartReadingTime")
            }
        } else if (pageStartReadingTime > 0) {
            // The gap is over the cap, so a fresh capped amount is credited instead of the real
            // gap. Example: with a 60 s cap and a 300 s gap, 60 s plus Maths.random(50) seconds is
            // credited and the excess is logged.
            val normalReadingTime = MAX_READING_TIME + Maths.random(50) * 1000
            readingTime += normalReadingTime
            val cheatTime = now - pageStartReadingTime
            if (cheatTime - normalReadingTime > 0) {
                WRBusCollect.logReadingTimeIgnore(pdfInfo.bookId, "pdf_reader", cheatTime / 1000,
                        "SINGLE_PAGE_TOO_LONG", "effective seconds = ${normalReadingTime / 1000}")
            }
            if (enableReadingProgress) {
                KVLog.ReadingDuration.Reading_Duration_Cheating_Under_Normal.report((now - pageStartReadingTime) / 1000)
            } else {
                KVLog.ReadingDuration.Reading_Duration_Cheating.report((now - pageStartReadingTime) / 1000)
            }

        }
        // Every call starts the next interval now. That is why onPause followed by onResume does
        // not count the time spent away.
        pageStartReadingTime = now
    }


    private fun isCalculated(now: Long): Boolean {
        // The random allowance is drawn again on every call, so the threshold here can differ from
        // the amount later credited in calculateReadingTime.
        return (pageStartReadingTime > 0 && now - pageStartReadingTime < MAX_READING_TIME + Maths.random(50) * 1000)
    }

    private fun onPageChange(pageNumber: Int) {
        this.pageNumber = pageNumber
        WRLog.log(Log.VERBOSE, TAG, "onPageChange pageNumber:$pageNumber")
        calculateContinuedReadingTimeRemain()
        calculateReadingTime()
    }

    private fun report(totalPage: Int, page: Int) {
        if (totalPage > 0) {
            // Converts milliseconds to whole seconds and applies the acceleration factor. Because
            // readingTime is then zeroed, any leftover under one second is dropped; for example,
            // 2500 ms reports 2 s.
            val currentReadingTime = (readingTime / 1000).toInt() * Features.of(ReadingTimeAcceleration::class.java).acceleration()
            readingTime = 0
            // The last page or beyond counts as 100. Otherwise the value is truncated, so page 4
            // of 10 gives 40.
            val progress = if (page >= totalPage - 1) 100 else page * 100 / totalPage
            updateProgress(page, progress, currentReadingTime, enableReadingProgress, { result ->
                if (result.isSuccess) {
                    isReportProgressFail = false
                }
            }, { throwable ->
                isReportProgressFail = true
            })
            // The local progress only ever grows, and only while enableReadingProgress is set.
            mProgress = if (enableReadingProgress && progress > mProgress) progress else mProgress

            if (progress == 100) {
                // The finish mark is sent without waiting for a result; errors are logged and
                // swallowed.
                WRKotlinService.of(ReportService::class.java).forceMarkFinishReading(pdfInfo.bookId, true)
                        .subscribeOn(WRSchedulers.background())
                        .onErrorResumeNext { throwable ->
                            WRLog.log(Log.WARN, TAG, "report: failed", throwable)
                            Observable.empty()
                        }
                        .subscribe()
            }
        } else {
            WRLog.log(Log.INFO, TAG, "reportAndSaveLastRead failed because totalPage:$totalPage")
        }
    }

    private fun updateProgress(page: Int, progress: Int, reportReadingTime: Int, enableReadingProgress: Boolean, reportSuccess: Action1<BooleanResult>, reportOnError: Action1<Throwable>) {
        Watchers.of(ProgressReporter::class.java).report(pdfInfo.bookId, pdfInfo.currentPage, pdfInfo.currentPage, "", 0, 0, progress, reportReadingTime, "", enableReadingProgress, reportSuccess, reportOnError, true, progress)

    }

    fun exitReader() {
        mOnceInReader.invalidate()
    }

    /**
     * Clears started so the next onResume restarts the timer. The continuous counters are reset
     * before the last interval is closed, saved and reported.
     */
    fun onPause() {
        started = false
        continuedReadingTime = 0L
        hourCount = 0
        calculateReadingTime()
        saveLastReadAndReport()
    }

    fun onResume() {
        // Ignores repeated resumes so a second call cannot reset pageStartReadingTime and lose the
        // time that is running.
        if (started) {
            return
        }
        started = true
        pageStartReadingTime = System.currentTimeMillis()
    }

    fun saveLastReadAndReport() {
        WRLog.log(Log.INFO, TAG, "enableReadingTime:" + enableReadingProgress + ", pageNumbers:" + pageNumbers + ", pageTimes:" + pageTimes + ", total=" + pdfInfo.totalPage + ", cur=" + pdfInfo.currentPage)

        val totalPage = pdfInfo.totalPage
        // Stores the page locally before the network report, so the position is kept even if
        // reporting fails.
        KVPdfProgress(pdfInfo.bookId).apply {
            pageProgress = pdfInfo.currentPage
            timeStamp = System.currentTimeMillis()
        }.update()
        report(totalPage, pdfInfo.currentPage)

    }

    fun turnPage(pageNumber: Int) {

        // While progress reporting is enabled, only actual page changes matter, and the run
        // tracking below is skipped.
        if (enableReadingProgress) {
            if (pageNumber != this.pageNumber) {
                onPageChange(pageNumber)
            }
            return
        }

        if (this.pageNumber != pageNumber && pageStartReadingTime > 0) {
            val interval = System.currentTimeMillis() - pageStartReadingTime
            // The run breaks if the last recorded page is not behind the page being left, meaning
            // no forward movement, or if this interval was too short.
            if (pageNumbers.isNotEmpty() && (pageNumbers.last() >= this.pageNumber || interval < pageTurningTime)) {
                pageTimes.clear()
                pageNumbers.clear()
            }
            // Only intervals in the range [pageTurningTime, MAX_READING_TIME) are recorded, each
            // with the page being left.
            if (interval >= pageTurningTime && interval < MAX_READING_TIME) {
                pageTimes.add(interval)
                pageNumbers.add(this.pageNumber)
            }
        }

        // Once the run reaches pageTurningCount, reporting is enabled and the average seconds per
        // page is taken. Example: 4000, 6000 and 5000 ms give 15000/1000/3 = 5. The size check
        // avoids dividing by zero.
        if (pageNumbers.size >= pageTurningCount) {
            enableReadingProgress = true
            if (pageTimes.size > 0) {
                var readingTime = 0L
                for (time in pageTimes) {
                    readingTime += time
                }
                estimateReadingSpeed = readingTime / 1000 / (pageTimes.size)
            }
        }

        if (this.pageNumber != pageNumber)
            onPageChange(pageNumber)
    }
}
