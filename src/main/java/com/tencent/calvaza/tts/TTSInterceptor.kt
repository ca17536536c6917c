/*
 * Copies the highlight range of the utterance now being spoken onto a page before it is shown. It
 * only does this while playback is on, highlighting is enabled, and the page's book and chapter
 * match the playing progress.
 */
package com.tencent.calvaza.tts

import android.util.Log
import com.tencent.calvaza.reader.container.pageview.PageAdapter
import com.tencent.calvaza.reader.domain.Page
import com.tencent.calvaza.util.WRLog

class TTSInterceptor: PageAdapter.PageInterceptor {

    override fun intercept(page: Page) {
        val ttsPlayer = TTSSetting.getInstance()
        if(!ttsPlayer.isPlaying) return

        if (!ttsPlayer.isEnableHighLine) return
        val progress = ttsPlayer.playingTTSProgress
        if (progress.bookId != page.bookId) {
            return
        }
        // The page number is never compared, so every page of the playing chapter receives the
        // same range.
        if (progress.chapterUid!= page.chapterUid) {
            return
        }
        val ttsPlay = ttsPlayer.playingTTSPlay
        // The player keeps the range as first..last; the page takes it as [start, end].
        val range:IntArray? = ttsPlay?.highLight()?.let { intArrayOf(it.first, it.last) }
        // A missing range or any negative bound leaves the page's existing highlightPosition as it
        // was.
        if(range == null || range[0] < 0 || range[1] < 0) return
        WRLog.log(Log.DEBUG, TAG,"progress:${progress.bookId}:${progress.chapterUid}:${progress.header + progress.page}")
        WRLog.log(Log.DEBUG, TAG,"page:${page.bookId}:${page.chapterUid}:${page.page}")
        page.highlightPosition = range.copyOf()
    }

    companion object {
        private val TAG = TTSInterceptor::class.java.simpleName
    }
}
