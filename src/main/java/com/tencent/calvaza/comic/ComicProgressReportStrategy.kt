/*
 * Tracks how long a comic has been read and reports progress together with that time. onResume
 * stamps a page start time, turnPage adds the time spent on the previous page when it falls inside
 * a bounded window, and saveLastReadAndReport saves the position (if the config asks for it) and
 * sends the report, zeroing the accumulated time. mProgress starts from the book's stored
 * progress, loaded asynchronously at construction, and reports raise it only once the tail virtual
 * chapter is reached while it is at least 90. isReportProgressFail reflects whether the last
 * report errored.
 */
package com.tencent.calvaza.comic

import android.util.Log

import com.tencent.calvaza.book.ReportService
import com.tencent.calvaza.book.feature.ReadingTimeAcceleration
import com.tencent.calvaza.comic.cursor.ComicReaderCursor
import com.tencent.calvaza.model.domain.BookExtra
import com.tencent.calvaza.modelComponent.networkDomain.BooleanResult
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.reader.cursor.VirtualPage
import com.tencent.calvaza.reader.domain.ReadConfig
import com.tencent.calvaza.reader.util.ProgressReporter
import com.tencent.calvaza.scheduler.WRSchedulers
import com.tencent.calvaza.util.WRLog
import com.tencent.calvaza.util.userguide.Action
import com.tencent.calvaza.util.userguide.ActionRecorder

import moai.core.utilities.Maths
import moai.core.watcher.Watchers
import moai.feature.Features

import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1

class ComicProgressReportStrategy(mReaderCursor: ComicReaderCursor, mReadConfig: ReadConfig) {
    private val mReaderCursor: ComicReaderCursor
    private val mReadConfig: ReadConfig

    private var enableReadingProgress: Boolean = false
    private var mPageIdx: Int = 0
    private var started: Boolean = false
    private var mPageStartReadingTime: Long = 0
    private var mReadingTime: Long = 0
    private var mProgress = 0
    var isReportProgressFail = false

    val readingTime: Long
        get() = Math.max(0, mReadingTime)

    init {
        // Starting at -1 makes the first turnPage call count as a page change for any real index,
        // including 0.
        mPageIdx = -1
        this.mReaderCursor = mReaderCursor
        this.mReadConfig = mReadConfig
        // Load errors are swallowed, so mProgress stays 0 if the stored progress cannot be read;
        // the value is written on the main thread.
        mReaderCursor.getReadingData(true).onErrorResumeNext(Observable.empty()).subscribeOn(WRSchedulers.background()).observeOn(AndroidSchedulers.mainThread()).subscribe(object : Action1<BookExtra> {
            override fun call(bookExtra: BookExtra) {
                mProgress = bookExtra.progress
            }
        })
    }

    private fun calculateReadingTime() {
        val now = System.currentTimeMillis()
        if (legalReadingTime(now)) {
            if (now - mPageStartReadingTime > 0) {
                mReadingTime += now - mPageStartReadingTime
            }
        }
        // The start time moves on even when the interval was rejected, so a discarded stretch is
        // dropped rather than carried into the next page.
        mPageStartReadingTime = now
    }

    // The upper bound gets a random extra of up to 50 seconds
    private fun legalReadingTime(now: Long): Boolean {
        val readingTime = now - mPageStartReadingTime
        // A page shown for 150 s is counted; one under 300 ms, or one before any onResume (start
        // time still 0), is dropped. Past 200 s plus the extra, the whole interval is dropped, not
        // capped.
        if (mPageStartReadingTime <= 0 || readingTime > MAX_READING_TIME + 1000 * (Maths.random(50))  || readingTime < MIN_READING_TIME) {
            return false
        }
        return true
    }

    private fun onPageChange(pageIdx: Int) {
        mPageIdx = pageIdx
        calculateReadingTime()
    }

    fun saveLastReadAndReport(readPosition: ReadPosition) {
        val totalPage = mReaderCursor.pageCount

        // With no pages, a percentage cannot be computed, so nothing is saved or reported.
        if (totalPage == 0) {
            WRLog.log(Log.INFO, TAG, "reportAndSaveLastRead failed because totalPage:$totalPage")
            return
        }

        if (mReadConfig.needReportProgress) {
            WRLog.log(Log.INFO, TAG, "saveLastReadAndReport: pos" + readPosition)
            mReaderCursor.saveLastRead(readPosition)
        }
        report(totalPage, readPosition)
    }

    private fun report(totalPage: Int, position: ReadPosition) {
        val chapterUid = position.chapterUid
        val pageNumber = position.pageIndex

        // pageIndex 9 of 10 pages gives (10 / 10) * 100 = 100 and records ReadFinish; pageIndex 0
        // of 3 gives 33.3, rounded to 33.
        val percent = Math.round((pageNumber + 1.0) / totalPage * 100).toInt()
        WRLog.log(Log.INFO, TAG, String.format("ProgressReport pageNumber[%d], totalPage[%d]", pageNumber, totalPage))

        if (percent == 100) {
            ActionRecorder.of().record(Action.ReadFinish)
        }

        if (VirtualPage.isTailVirtualUid(chapterUid) && mProgress >= 90) {
            enableReadingProgress = true
        }

        // Milliseconds become whole seconds, truncated, then scaled by the feature factor. The
        // total is zeroed before the request, so a failed report does not resend it.
        var readingTime = (mReadingTime / 1000).toInt()
        readingTime *= Features.of(ReadingTimeAcceleration::class.java).acceleration()
        mReadingTime = 0

        val onResult = Action1<BooleanResult> { result ->
            if (result != null && result.isSuccess) {
                // Only after a successful report is a progress and reading-data sync triggered;
                // its errors are ignored.
                WRKotlinService.of(ReportService::class.java)
                        .syncProgressAndReadingData(mReaderCursor.bookId)
                        .onErrorResumeNext(Observable.empty()).subscribe()
                isReportProgressFail = false
            }
        }

        val onError = Action1<Throwable> { throwable ->
            WRLog.log(Log.ERROR, TAG, "Error report: $throwable")
            isReportProgressFail = true
        }

        if (!mReadConfig.needReportProgress) {
            // With progress reporting off, only reading time is sent, with Integer.MIN_VALUE in
            // the chapter fields and zeros elsewhere.
            Watchers.of(ProgressReporter::class.java).report(mReaderCursor.bookId, Integer.MIN_VALUE, Integer.MIN_VALUE, "", 0, 0, 0, readingTime, "", false, onResult, onError)
        } else {
            Watchers.of(ProgressReporter::class.java).report(mReaderCursor.bookId, chapterUid, position.chapterIdx, "", position.chapterPage, position.progress, percent, readingTime, "", true, onResult, onError)
        }

        // enableReadingProgress may have been set just above in this same call, so reaching the
        // tail lets this report's percent raise mProgress right away.
        if (enableReadingProgress && percent > mProgress) {
            mProgress = percent
        }
    }

    fun turnPage(pageIdx: Int) {
        if (mPageIdx != pageIdx) {
            onPageChange(pageIdx)
        }
    }

    fun onPause() {
        started = false
    }

    /**
     * The started flag keeps a repeated resume from restarting the page clock; after onPause, the
     * next resume restarts it, so time on the current page before the pause is not added.
     */
    fun onResume() {
        if (started) {
            return
        }
        started = true
        mPageStartReadingTime = System.currentTimeMillis()
    }

    companion object {
        /**
         * 200000 ms is 200 s, the base cap for one page; the minimum is 300 ms.
         */
        private val MAX_READING_TIME = 200000L
        private val MIN_READING_TIME = (200 + 100).toLong()
        private val TAG = ComicProgressReportStrategy::class.java.simpleName
    }
}
