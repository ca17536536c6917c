/*
 * Returns a lambda that starts the player when isPlaying, otherwise pauses it.
 */
package com.tencent.calvaza.ds.player

import com.tencent.calvaza.tts.TTSPlayer

internal fun playbackToggle(isPlaying: Boolean, player: TTSPlayer) = {
    if (isPlaying) player.startForChange() else player.pauseForChange()
}
