package com.tencent.calvaza.audio

import com.tencent.calvaza.audio.itor.AudioItem
import moai.core.watcher.Watchers

/**
 * Watches changes of the audio play state.
 */
@Watchers.Config(backpressureDrop = true)
interface AudioStateWatcher : Watchers.Watcher {

    /**
     * Called when the play state changes
     * @param item the audio item, if any
     * @param bookId book id
     * @param audioId audio id
     * @param state new play state
     */
    fun onPlayStateChanged(item: AudioItem?, bookId: String, audioId: String, state: Int)
}
