/*
 * Sends reading and text-to-speech progress to the report service, and computes a percentage read
 * from a cursor's page estimates. One shared instance implements both watcher contracts. start()
 * registers it with Watchers and starts a timer that asks ProgressReportNotify watchers to report
 * at the configured interval. Each report builds a service request, runs it on the background
 * scheduler and passes the outcome to the optional onNext or onError callback.
 */
package com.tencent.calvaza.reader.util

import android.util.Log
import com.tencent.calvaza.book.ReportService
import com.tencent.calvaza.modelComponent.networkDomain.BooleanResult
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.reader.cursor.VirtualPage
import com.tencent.calvaza.reader.cursor.WRReaderCursor
import com.tencent.calvaza.scheduler.WRSchedulers
import com.tencent.calvaza.tts.TTSVoiceMap
import com.tencent.calvaza.book.fragment.ProgressReportNotify
import com.tencent.calvaza.util.WRLog
import moai.core.watcher.Watchers
import moai.feature.Features
import rx.Observable
import rx.functions.Action1
import java.util.concurrent.TimeUnit

class ReadingProgressReporter : ProgressReporter, TTSProgressReporter {
    companion object {
        private const val TAG = "ReadingProgressReporter"
        /**
         * Read once from the feature setting when the companion initialises. The timer in start()
         * uses it as milliseconds, and it is also the base of the deltaTime limit.
         */
        val REPORT_READ_PROGRESS_INTERVAL: Int = Features.get<Int>(FeatureReporterInterval::class.java)
        /**
         * Created eagerly with the companion, so instance() always returns the same object.
         */
        private val instance = ReadingProgressReporter()

        fun instance(): ReadingProgressReporter {
            return instance
        }

        /**
         * Returns the rounded percentage of pages before htmlPos. It returns -1 when there is no
         * cursor or the chapter has no index, and 100 for a tail virtual chapter.
         */
        fun readPercent(cursor: WRReaderCursor?, chapterUid: Int, htmlPos: Int, estimateAllChapters: Boolean): Int {
            if (cursor == null) {
                return -1
            }
            if (VirtualPage.isTailVirtualUid(chapterUid)) return 100
            val chapterIndex = cursor.getChapterIndex(chapterUid)
            if (chapterIndex != null) {
                var currentPage = chapterIndex.estimateOffset
                val pagesInChar = chapterIndex.pagesInChar
                pagesInChar?.let {
                    // Counts page offsets before htmlPos and stops at the first one that isn't, so
                    // the offsets must be ascending. For example, [0, 500, 1000] with htmlPos 700
                    // adds 2.
                    for (off in it) {
                        if (off < htmlPos) {
                            currentPage++
                        } else {
                            break
                        }
                    }
                }
                var totalPage = cursor.totalEstimateCount
                // Rebuilds the total from every chapter. Ready chapters give their real page count
                // and others give wordCount / avgWord + 1. avgWord is this chapter's words per
                // page, capped at 100. For example, 3000 words over 10 pages caps at 100, so an
                // unready 2500-word chapter counts as 26 pages.
                if (estimateAllChapters && pagesInChar != null) {
                    val avgWord = Math.min(100, chapterIndex.wordCount / pagesInChar.size)
                    totalPage = 0
                    var prePage = 0
                    cursor.chapters().forEach {
                        val c = it
                        val p = if (c.isReady()) c.pages.size else (c.wordCount / avgWord + 1)
                        totalPage += p
                        // Pages of chapters earlier in sequence are summed and then added to
                        // currentPage on top of estimateOffset.
                        prePage += if (c.sequence < chapterIndex.sequence) p else 0
                    }
                    currentPage+=prePage
                    WRLog.log(Log.INFO, TAG, "estimate totalPage:$totalPage currentPage:$currentPage")
                }

                // For example, currentPage 30 of totalPage 120 gives 25.
                return Math.round(1.0 * currentPage / totalPage * 100).toInt()
            }
            return -1;
        }

    }

    override fun report(bookId: String,
                        chapterUid: Int,
                        chapterIdx: Int,
                        reviewId: String,
                        htmlPos: Int,
                        chapterProgress: Int,
                        progress: Int,
                        deltaTime: Int,
                        summary: String?,
                        enableProgress: Boolean,
                        onNext: Action1<BooleanResult>?,
                        onError: Action1<Throwable>?,
                        finished: Boolean) {
        WRLog.log(Log.DEBUG, TAG, "report called. bookId:$bookId,chapterUid:$chapterUid,chapterIdx:$chapterIdx,reviewId:$reviewId," +
                "htmlPos:$htmlPos,chapterProgress:$chapterProgress,progress:$progress,deltaTime:$deltaTime,enableProgress:$enableProgress,summary:$summary")
        // The limit is twice the interval divided by 1000 in integer math, so 30000 gives 60.
        // Going over it here only logs, and the report is still sent.
        if (deltaTime > REPORT_READ_PROGRESS_INTERVAL * 2 / 1000) {
            WRLog.log(Log.DEBUG, TAG, "report called , but deltaTime too large.")
        }
        // A disabled progress is sent as -1 and a null summary as an empty string. The request
        // runs on the background scheduler, and its result or error is logged and then passed to
        // the callback if one was given.
        WRKotlinService.of(ReportService::class.java)
                .updateReadProgress(bookId, chapterUid, chapterIdx, reviewId, htmlPos, deltaTime.toLong(),
                        chapterProgress, if (!enableProgress) -1 else progress, summary ?:"", finished)
                .subscribeOn(WRSchedulers.background())
                .subscribe({
                    result:BooleanResult->
                    WRLog.log(Log.DEBUG,TAG,"report success:${result.isSuccess}")
                    onNext?.call(result)
                },{
                    error:Throwable->
                    WRLog.log(Log.DEBUG,TAG,"report fail",error)
                    onError?.call(error)
                })
    }

    fun start() {
        // Registers this instance before the timer starts. Each tick, the first coming one
        // interval after subscribing, calls report() on the ProgressReportNotify watchers.
        Watchers.bind(this)
        WRLog.log(Log.DEBUG, TAG, "start progress report")
        Observable.interval(REPORT_READ_PROGRESS_INTERVAL.toLong(), TimeUnit.MILLISECONDS)
                .subscribe {
                    WRLog.log(Log.DEBUG, TAG, "report speak time called")
                    Watchers.of(ProgressReportNotify::class.java).report()
                }
    }

    override fun ttsReport(bookId: String,
                           chapterUid: Int,
                           chapterIdx: Int,
                           reviewId: String,
                           htmlPos: Int,
                           chapterProgress: Int,
                           progress: Int,
                           deltaTime: Int,
                           summary: String?,
                           enableProgress: Boolean,
                           onNext: Action1<BooleanResult>?,
                           onError: Action1<Throwable>?,
                           finished: Boolean) {
        WRLog.log(Log.DEBUG, TAG, "TTS report called. bookId:$bookId,chapterUid:$chapterUid,chapterIdx:$chapterIdx,reviewId:$reviewId," +
                "htmlPos:$htmlPos,chapterProgress:$chapterProgress,progress:$progress,deltaTime:$deltaTime,enableProgress:$enableProgress,summary:$summary")
        // Unlike report(), an over-limit deltaTime drops the TTS report entirely.
        if (deltaTime > REPORT_READ_PROGRESS_INTERVAL * 2 / 1000) {
            WRLog.log(Log.DEBUG, TAG, "TTS report called cancel, because deltaTime too large.")
            return
        }

        // The current voice type is read at send time and sent with the progress.
        val ttsCode = TTSVoiceMap.getVoiceType();

        WRKotlinService.of(ReportService::class.java)
                .updateTTSProgress(bookId, chapterUid, chapterIdx, htmlPos, deltaTime.toLong(),
                        chapterProgress, if (enableProgress) progress else -1, summary ?:"", ttsCode)
                .subscribeOn(WRSchedulers.background())
                .subscribe({
                    result:BooleanResult->
                    WRLog.log(Log.DEBUG,TAG,"TTS report success:${result.isSuccess}")
                    onNext?.call(result)
                },{
                    error:Throwable->
                    WRLog.log(Log.DEBUG,TAG,"TTS report fail",error)
                    onError?.call(error)
                })
    }
}
