/*
 * Watcher callback for audio notification clicks that receives the related AudioIterable and is
 * configured with backpressureDrop = true.
 */
package com.tencent.calvaza.ds

import com.tencent.calvaza.audio.itor.AudioIterable

import moai.core.watcher.Watchers

@Watchers.Config(backpressureDrop = true)
interface AudioNotifWatcher: Watchers.Watcher {
    fun onAudioNotifClick(iterable: AudioIterable)
}
