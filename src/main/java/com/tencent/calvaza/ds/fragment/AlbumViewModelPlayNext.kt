/*
 * Asks the global audio context to play the next item, and does nothing when there is no context.
 */
package com.tencent.calvaza.ds.fragment

import com.tencent.calvaza.audio.context.AudioPlayService

private fun AlbumViewModel.playNextAudio() {
    AudioPlayService.getGlobalContext()?. let { context ->
        context.playNext()
    }
}
