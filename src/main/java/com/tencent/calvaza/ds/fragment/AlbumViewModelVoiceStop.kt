/*
 * Callback passed to stopForChange by switchVoice; when it runs, it starts the player again if it
 * was playing before, and otherwise pauses it.
 */
package com.tencent.calvaza.ds.fragment

import com.tencent.calvaza.tts.TTSPlayer

class AlbumViewModelVoiceStop(
    private val isPlaying: Boolean,
    private val player: TTSPlayer
) : Function0<Unit> {
    override fun invoke() {
        if (isPlaying) {
            player.startForChange()
        } else {
            player.pauseForChange()
        }
    }
}
