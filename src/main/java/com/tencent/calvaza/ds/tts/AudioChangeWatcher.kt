/*
 * Declares playback-control callbacks with empty default bodies, so an implementer overrides only
 * the events it handles; every other method carries a From value naming which source issued the
 * request.
 */
package com.tencent.calvaza.ds.tts

import com.tencent.calvaza.audio.itor.AudioItem
import moai.core.watcher.Watchers

@Watchers.Config(backpressureDrop = true)
interface AudioChangeWatcher : Watchers.Watcher {

    /**
     * The one callback that receives an AudioItem instead of a source.
     */
    fun playVoice(item: AudioItem) {}
    fun playVoice(from: From) {}
    fun stopVoice(from: From) {}
    fun pauseVoice(from: From) {}
    fun transientPauseVoice(from: From) {}
    fun resumeVoice(from: From) {}
    fun toggleVoice(from: From) {}
    fun nextVoice(from: From) {}
    fun previousVoice(from: From) {}

    enum class From {
        TTS,

        Audio,

        System,

        Record,

        HEADSET,

        Phone,

        Fiction,

        FEED,

        VIDEO,

        GLOBAL,

        Timer,
    }

}
