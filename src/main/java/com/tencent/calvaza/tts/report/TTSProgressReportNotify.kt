/*
 * Measures TTS playback time on the monotonic clock and reports it with the current chapter
 * position. startReport opens an interval only if none is open. report swaps the interval start
 * for the current time with compare-and-set, so concurrent calls never count the same milliseconds
 * twice. It then gathers the position, percent, summary and scaled seconds from the player and
 * chapter services and passes them to the TTSProgressReporter watchers. stopReport closes the
 * interval, and report calls made while it is closed only log.
 */
package com.tencent.calvaza.tts.report

import android.os.SystemClock
import com.tencent.calvaza.book.feature.ReadingTimeAcceleration
import com.tencent.calvaza.book.fragment.ProgressReportNotify
import com.tencent.calvaza.book.fragment.TTSProgressReporter
import com.tencent.calvaza.chapterservice.model.ChapterService
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.storage.BookStorage
import com.tencent.calvaza.tts.TTSBookPlayer
import com.tencent.calvaza.tts.TTSSetting
import com.tencent.calvaza.util.WRLog
import java.util.concurrent.atomic.AtomicLong
import moai.core.watcher.Watchers
import moai.feature.Features

object TTSProgressReportNotify: ProgressReportNotify {

    private const val TAG = "TTSProgressReportNotify"

    /**
     * 当前上报区间的起始时间（elapsedRealtime），0 表示未开始上报
     */
    private val startTime = AtomicLong(0L)

    override fun report(){
        val playService = TTSSetting.instance.playingTTSPlay
        var index: Long
        var endTime: Long
        // 取出区间起点并替换为当前时间，起点为 0 时不修改
        do {
            index = startTime.get()
            endTime = SystemClock.elapsedRealtime()
        } while (index != 0L && !startTime.compareAndSet(index, endTime))
        val delta = endTime - index
        WRLog.tts(4, TAG,"report called: $index $delta")
        if (index == 0L) {
            return
        }
        val progress = playService?.progress
        val bookId = progress?.bookId
        // Only a TTSBookPlayer is reported; any other player falls through to the log below.
        if (progress != null && playService is TTSBookPlayer && progress.bookId == bookId) {
            // The start has already moved forward, so a chapter missing from storage loses this
            // interval's time.
            val chapter = BookStorage.getChapter(progress.bookId, progress.chapterUid)
                    ?: return
            // delta is in milliseconds; under 1000 ms getTime gives 0, the report is skipped and
            // that time is still consumed.
            val deltaTime = getTime(delta.toInt())
            if (deltaTime <= 0) {
                WRLog.tts(3, TAG,"report 2, deltaTime:$deltaTime")
                return
            }
            val chapterPosInHtml = chapter.txt2html(progress.chapterPosInChar)

            // 加载的书本中那个章节的哪个位置被读过
            val info = playService.percent(progress.bookId, progress.chapterUid, progress.chapterPosInChar)

            val summaryJson = playService.summary(progress.bookId, progress.chapterUid, progress.chapterPosInChar)

            val realChapter = WRKotlinService.of(ChapterService::class.java).getChapter(progress.bookId, progress.chapterUid)
            // A zero word count would divide by zero in the percent below, so reporting stops
            // here.
            if (realChapter == null || realChapter.wordCount < 1) {
                WRLog.tts(4, TAG,"report: get chapter failed or no word count ${progress.bookId}-${progress.chapterUid} ${realChapter?.wordCount}")
                return
            }
            WRLog.tts(4, TAG,"report 3, deltaTime:$deltaTime ${progress.bookId}-${progress.chapterUid}-${progress.chapterPosInChar} ${realChapter.wordCount}")
            // Clamped to 0..100; position 1500 of 6000 words gives 1500*100/6000 = 25, and the
            // Long multiply avoids Int overflow.
            val chapterReadPercent =
                    if (progress.chapterPosInChar <= 0) {
                        0
                    } else if (progress.chapterPosInChar >= realChapter.wordCount) {
                        100
                    } else {
                        (progress.chapterPosInChar * 100L / realChapter.wordCount).toInt()
                    }
            Watchers.of(TTSProgressReporter::class.java)
                    .ttsReport(progress.bookId, progress.chapterUid, progress.chapterIdx, "", chapterPosInHtml,
                            chapterReadPercent, info, deltaTime, summaryJson, true, null) { e: Throwable? ->
                        WRLog.tts(3, TAG,"tts report progress fail", e)
                    }
        } else {
            WRLog.tts(4, TAG,"not report for invalid progress:" + progress + ",speakingBookId:"  + bookId)
        }
    }

    /**
     * Partial seconds are dropped before scaling: 2500 ms with acceleration 2 gives 2*2 = 4.
     */
    private fun getTime(readingTime: Int): Int {
        return (readingTime / 1000) * Features.of(ReadingTimeAcceleration::class.java).acceleration()
    }

    fun startReport() {
        // Keeps the start of an already open interval, so a second startReport loses no time.
        val update = startTime.compareAndSet(0L, SystemClock.elapsedRealtime())
        WRLog.tts(4, TAG,"startReport, update=${update}, time=${startTime.get()}")
    }

    fun stopReport() {
        WRLog.tts(4, TAG,"stopReport")
        // Time since the last report is discarded, not sent.
        startTime.set(0L)
    }
}
