/*
 * Reports reading and text-to-speech progress to the report service and produces periodic report
 * notifications. start() registers an instance with Watchers and runs a timer. On each tick,
 * mayReport notifies ProgressReportNotify watchers no more often than the configured interval.
 * report() and ttsReport() build the network call, run it on the background scheduler and pass the
 * result to optional callbacks. The companion also converts a chapter position into a whole-book
 * percentage, using either a reader cursor's page estimates or stored chapter word counts.
 */
package com.tencent.calvaza.book.fragment

import android.os.SystemClock
import android.util.Log
import com.tencent.calvaza.alarm.WakeLockWatcher
import com.tencent.calvaza.book.BookHelper
import com.tencent.calvaza.bookservice.model.BookService
import com.tencent.calvaza.ds.dispatcher
import com.tencent.calvaza.ds.loginStatusScopeNullable
import com.tencent.calvaza.lecture.model.TTSUserWithExtra
import com.tencent.calvaza.modelComponent.networkDomain.BooleanResult
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.reader.cursor.WRReaderCursor
import com.tencent.calvaza.reader.util.FeatureReporterInterval
import com.tencent.calvaza.reportservice.model.ReportService
import com.tencent.calvaza.scheduler.WRSchedulers
import com.tencent.calvaza.storage.BookStorage
import com.tencent.calvaza.util.WRLog
import kotlinx.coroutines.launch
import moai.core.watcher.Watchers
import moai.feature.Features
import rx.Observable
import rx.functions.Action1
import java.util.concurrent.TimeUnit

class ReadingProgressReporter : ProgressReporter, WakeLockWatcher, TTSProgressReporter {
    override fun onDeviceWakeup() {}

    companion object {
        private val TAG = "ReadingProgressReporter"

        /**
         * Interval in milliseconds between reports; the timer period, the mayReport throttle and
         * the deltaTime limits are all derived from it.
         */
        val REPORT_READ_PROGRESS_INTERVAL = Features.get<Int>(FeatureReporterInterval::class.java)

        /**
         * Wall-clock time of the last report accepted by mayReport; it lives in the companion, so
         * every instance shares it.
         */
        private var lastReportTime = 0L

        /**
         * Elapsed-realtime stamp of the last notification sent by checkTimerActive.
         */
        var lastTimerActiveTime = 0L

        private val instance : ReadingProgressReporter = ReadingProgressReporter()

        /**
         * Runs on the main dispatcher only when a login-status scope exists. It notifies watchers
         * only if more than the interval plus 5000 ms has passed since its own last notification;
         * with a 30000 ms interval, a call 36 s after the previous one fires and one at 34 s does
         * not.
         */
        fun checkTimerActive() {
            loginStatusScopeNullable?.launch(dispatcher.main) {
                val lastActiveTime = lastTimerActiveTime
                val currentTime = SystemClock.elapsedRealtime()
                if (currentTime - lastActiveTime > REPORT_READ_PROGRESS_INTERVAL+5000){
                    lastTimerActiveTime = currentTime
                    WRLog.log(Log.DEBUG, TAG, "report speak time called by calvaza")
                    Watchers.of(com.tencent.calvaza.book.fragment.ProgressReportNotify::class.java).report()
                }
            }
        }

        fun instance() = instance

        /**
         * 计算阅读进度, 返回 0~100之间的一个百分比
         */
        fun readPercent(mCursor : WRReaderCursor?, chapterUid: Int, posInChar: Int): Int {
            // Returns -1 when there is no cursor or the chapter has no index.
            mCursor ?: return -1

            val chapterIndex = mCursor.getChapterIndex(chapterUid) ?: return -1

            val estimateSum = mCursor.totalEstimateCount
            // Starts from the chapter's estimated offset and adds one for each page start in
            // pagesInChar that lies before posInChar, stopping at the first start that does not.
            // E.g. offset 10, page starts [0, 500, 1000], posInChar 700 and a total of 100 give
            // 12, so 12%.
            var estimateCur = chapterIndex.estimateOffset

            val pagesInChar = chapterIndex.pagesInChar
            if (pagesInChar != null) {
                for (pos in pagesInChar) {
                    if (pos < posInChar) {
                        estimateCur++
                    } else {
                        break
                    }
                }
            }

            val percent = estimateCur * 1.0 / estimateSum
            return Math.round(percent * 100).toInt()
        }

        /**
         * 按当前章节之前所有章节的字数加上章内偏移，计算占全书字数的百分比
         */
        fun readPercentForTTS(bookId: String, chapterUid: Int, posInChar: Int): Int {
            // Returns -1 when the chapter is not in storage.
            val chapter = BookStorage.getChapter(bookId, chapterUid) ?: return -1

            val allChapter = BookStorage.listChapter(bookId)
            var bookWordCount = 0
            for (item in allChapter) {
                bookWordCount += item.wordCount
            }

            var wordCountBeforeChapter = 0
            // Chapters count as already read by their sequence value, not by their position in the
            // list.
            val chapterBeforeThis = allChapter.filter { it.sequence < chapter.sequence }
            for (item in chapterBeforeThis) {
                wordCountBeforeChapter += item.wordCount
            }

            // posInChar is added as a word count; with chapters of 1000, 2000 and 3000 words,
            // position 500 in the second gives (1000 + 500) / 6000 = 25%.
            val percent = (wordCountBeforeChapter + posInChar) * 1.0 / bookWordCount
            return Math.round(percent * 100).toInt()
        }
    }

    /**
     * Throttles timer ticks: it notifies ProgressReportNotify watchers only if at least the
     * interval has passed since the last accepted report, and it records the new time before
     * notifying.
     */
    private fun mayReport() {
        if (System.currentTimeMillis() - lastReportTime >= REPORT_READ_PROGRESS_INTERVAL) {
            lastReportTime = System.currentTimeMillis()
            WRLog.log(Log.DEBUG, TAG, "report speak time called")
            Watchers.of(ProgressReportNotify::class.java).report()
            WRLog.log(Log.DEBUG, TAG, "report speak time finish")
        } else {
            WRLog.log(Log.DEBUG, TAG, "report reject due to short time interval")
        }
    }

    override fun report(bookId: String, chapterUid: Int, chapterIdx: Int, reviewId: String, htmlPos: Int, chapterProgress: Int, progress: Int, deltaTime: Int, summary: String?, enableReadingProgress: Boolean, reportSuccess: Action1<BooleanResult>?, reportFail: Action1<Throwable>?, isPdf: Boolean, currentProgress: Int?, isAutoRead: Boolean) {
        WRLog.log(Log.DEBUG, TAG, "report called. bookId:$bookId,chapterUid:$chapterUid,chapterIdx:$chapterIdx,reviewId:$reviewId,htmlPos:$htmlPos,chapterProgress:$chapterProgress,progress:$progress,deltaTime:$deltaTime,enableProgress:$enableReadingProgress,currentProgress:$currentProgress,isPdf: $isPdf,summary:$summary")
        // deltaTime is in seconds and is compared with twice the interval converted from
        // milliseconds, so a 30000 ms interval gives a 60 s limit. Here an oversized value is only
        // logged, and the report is still sent.
        if (deltaTime > (REPORT_READ_PROGRESS_INTERVAL * 2 / 1000)) {
            WRLog.log(Log.DEBUG, TAG, "report called , but deltaTime too large.")
        }
        // When currentProgress is given, it replaces progress in the epub/pdf progress field.
        val epubPdfProgress = currentProgress ?: progress
        Observable.fromCallable {
            // Looks up the book on the background scheduler; the result is true only for a book
            // whose otherType contains "epub" and which BookHelper treats as a PDF book.
            val isPdfBook = WRKotlinService.of<BookService>().getBook(bookId)?.let {
                it.otherType?.contains("epub") == true && BookHelper.isPdfBook(it)
            } ?: false
            isPdfBook
        }.flatMap {
            // Progress is sent as -1 when reading progress is disabled, and a null summary becomes
            // an empty string.
            WRKotlinService.of<ReportService>().updateReadProgress(bookId, chapterUid, chapterIdx, reviewId, htmlPos,
                    deltaTime.toLong(), chapterProgress, if (enableReadingProgress) progress else -1, epubPdfProgress,
                    summary?: "",if (it){
                        // For such books the caller's isPdf chooses the format label; other books
                        // send null.
                        if (isPdf) "pdf" else "epub"
                    }else null)
        }
                .subscribeOn(WRSchedulers.background())
                .subscribe({
                    WRLog.log(Log.DEBUG, TAG, "report success:${it.isSuccess}")
                    // The callbacks are optional and receive the result whatever its isSuccess
                    // value; errors go only to reportFail.
                    if (reportSuccess != null) {
                        reportSuccess.call(it)
                    }
                }, {
                    WRLog.log(Log.DEBUG, TAG, "report fail", it)
                    if (reportFail != null) {
                        reportFail.call(it)
                    }
                })
    }

    /**
     * Binds this reporter with Watchers so that dispatched report and ttsReport calls reach it,
     * then starts an RxJava interval timer that calls mayReport on each tick.
     */
    fun start() {
        Watchers.bind(this)
        WRLog.log(Log.DEBUG, TAG, "start progress report")

        /**
         * 定时器间隔比上报间隔多 1 毫秒
         */
        Observable.interval(REPORT_READ_PROGRESS_INTERVAL + 1L, TimeUnit.MILLISECONDS)
                .subscribe {
                    // The extra millisecond puts each tick at least a full interval after the
                    // previous accepted report, so mayReport's >= check passes.
                    WRLog.log(Log.DEBUG, TAG, "rx timer, try report")
                    mayReport()
                }
    }

    override fun ttsReport(bookId: String, chapterUid: Int, chapterIdx: Int, reviewId: String, htmlPos: Int, chapterProgress: Int, progress: Int, deltaTime: Int, summary: String?, enableReadingProgress: Boolean, customerOnNext: Action1<BooleanResult>?, customerOnError: Action1<Throwable>?) {
        WRLog.log(Log.DEBUG, TAG, "TTS report called. bookId:$bookId,chapterUid:$chapterUid,chapterIdx:$chapterIdx,reviewId:$reviewId,htmlPos:$htmlPos,chapterProgress:$chapterProgress,progress:$progress,deltaTime:$deltaTime,enableProgress:$enableReadingProgress,summary:$summary")
        // Unlike report, an oversized deltaTime cancels the TTS report entirely.
        if (deltaTime > (REPORT_READ_PROGRESS_INTERVAL * 2 / 1000)) {
            WRLog.log(Log.DEBUG, TAG, "TTS report called cancel, because deltaTime too large.")
            return
        }
        // The voice type of the currently selected TTS voice is sent with the report.
        val voiceType = TTSUserWithExtra.useVoice().voiceType
        // reviewId is not passed to the TTS call; results and errors go to the optional callbacks,
        // as in report.
        WRKotlinService.of<ReportService>().updateTTSProgress(bookId, chapterUid, chapterIdx, htmlPos,
                deltaTime.toLong(), chapterProgress, if (enableReadingProgress) progress else -1, summary ?: "", voiceType)
                .subscribeOn(WRSchedulers.background())
                .subscribe({
                    WRLog.log(Log.DEBUG, TAG, "TTS report success:${it.isSuccess}")
                    if (customerOnNext != null) {
                        customerOnNext.call(it)
                    }
                }, {
                    WRLog.log(Log.DEBUG, TAG, "TTS report fail", it)
                    if (customerOnError != null) {
                        customerOnError.call(it)
                    }
                })
    }

}
