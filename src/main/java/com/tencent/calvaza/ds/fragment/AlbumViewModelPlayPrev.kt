/*
 * Asks the global audio context to play the previous item, and does nothing when there is no
 * context.
 */
package com.tencent.calvaza.ds.fragment

import com.tencent.calvaza.audio.context.AudioPlayService

internal fun AlbumViewModel.playPrevAudio() {
    AudioPlayService.getGlobalContext()?.let { context ->
        context.playPrevious()
    }
}
