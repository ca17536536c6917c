/*
 * Holds the current highlighted text range, pause flag and utterance id, and passes each start,
 * pause and stop on to the TTSReaderHighLightWatcher watchers along with the bag. Starting sets
 * the range and clears the pause flag, and stopping resets the range to -1..-1 and the id to
 * empty.
 */
package com.tencent.calvaza.tts

import com.tencent.calvaza.tts.model.TTSBag
import com.tencent.calvaza.tts.watcher.TTSReaderHighLightWatcher
import moai.core.watcher.Watchers

class TTSHighLightBroadcaster {
    var paused: Boolean = false
    var utteranceId = ""

    /**
     *得到高亮信息
     */
    var highLightPosition: IntRange = IntRange(-1, -1)

    /**
     * 开启高亮
     */
    fun startHighLight(currentBag: TTSBag, start: Int = highLightPosition.first, end: Int = highLightPosition.last) {
        //开始时，start是句子第一个字，end是句子的最后一个字
        highLightPosition = IntRange(start, end)
        utteranceId = currentBag.utteranceId
        paused = false
        Watchers.of(TTSReaderHighLightWatcher::class.java).ttsHighlight(currentBag, highLightPosition)
    }

    /**
     * Only the flag changes, so the range is kept and a later startHighLight with default
     * arguments resumes that same range.
     */
    fun pauseHighLight(currentBag: TTSBag) {
        paused = true
        Watchers.of(TTSReaderHighLightWatcher::class.java).pauseTTSHighlight(currentBag)
    }

    /**
     * 停止高亮
     */
    fun stopHighLight(bag: TTSBag) {
        // -1..-1 means no highlight, the same as the initial value.
        highLightPosition = IntRange(-1, -1)
        utteranceId = ""
        Watchers.of(TTSReaderHighLightWatcher::class.java).stopTTSHighlight(bag)
    }
}
