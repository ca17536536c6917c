/*
 * Estimates elapsed and total TTS playback time for a chapter from the read position, word count,
 * language flag and the book's speech speed.
 */
package com.tencent.calvaza.ds.player

import com.tencent.calvaza.ds.mp.MpListType
import com.tencent.calvaza.ds.tts.TTSService
import com.tencent.calvaza.tts.model.worldToTime

class TTSPlayProgress(
    val chapterPos: Int,
    val wordCount: Int,
    val isChinese: Boolean,
) : PlayProgress {

    suspend fun getElapsedAndDuration(bookId: String, mpListType: MpListType?): Pair<Long, Long> {
        val speed = TTSService.getTTSSpeed(bookId, mpListType).first
        val duration = worldToTime(wordCount, speed, !isChinese)
        // Truncated to a whole percent first: 255 of 1000 words gives 25, so elapsed is a quarter
        // of duration.
        val elapsed = (chapterPos * 100.0 / wordCount).toLong() * duration / 100
        return Pair(elapsed, duration.toLong())
    }

    override fun toString(): String {
        return "TTSPlayProgress(chapterPos=$chapterPos, wordCount=$wordCount, isChinese=$isChinese)"
    }
}
