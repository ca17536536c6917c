/*
 * Declares a watcher interface for TTS highlight events: a highlighted IntRange within a TTSBag,
 * plus pause and stop signals for that bag.
 */
package com.tencent.calvaza.tts.watcher

import com.tencent.calvaza.tts.model.TTSBag
import kotlin.ranges.IntRange
import moai.core.watcher.Watchers

@Watchers.Config(backpressureDrop = true, once = true, subject = Watchers.Subjects.BEHAVIOR)
interface TTSReaderHighLightWatcher: Watchers.Watcher {
    fun ttsHighlight(bag: TTSBag, highlight: IntRange)
    fun pauseTTSHighlight(bag: TTSBag)
    fun stopTTSHighlight(bag: TTSBag)
}
