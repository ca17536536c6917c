/*
 * Seeks the global audio player to a time given in seconds and calls playFromCurrent when seek
 * returns false; with no context it only logs a warning.
 */
package com.tencent.calvaza.ds.fragment

import com.tencent.calvaza.audio.context.AudioPlayService
import com.tencent.calvaza.ds.logger

internal suspend fun AlbumViewModel.seekAudio(audioId: String, seekTime: Long) {
    val audioContext = AudioPlayService.getGlobalContext()
    if (audioContext == null) {
        logger.warn("RnPlayerCommand", "withPlayer: no context")
    } else {
        // The seconds value is multiplied by 1000, so 12 becomes 12000.
        val seekTimeMs = seekTime * 1000
        if (!audioContext.seek(audioId, seekTimeMs)) {
            playFromCurrent()
        }
    }
}
