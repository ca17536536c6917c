/*
 * Watcher contract for voice playback commands, where every callback carries a From value
 * identifying which source issued it.
 */
package com.tencent.calvaza.commonwatcher

import moai.core.watcher.Watchers

@Watchers.Config(backpressureDrop = true)
interface AudioChangeWatcher: Watchers.Watcher {
    fun resumeVoice(from: From)
    fun pauseVoice(from: From)
    fun toggleVoice(from: From)
    fun transientPauseVoice(from: From)
    fun nextVoice(from: From)
    fun previousVoice(from: From)

    /**
     * Sources a voice command can come from; the names mix upper and mixed case, so match them
     * exactly as written.
     */
    enum class From {
        TTS, Audio, System, Record,
        HEADSET, Phone, Fiction, FEED, VIDEO,
        GLOBAL
    }
}
