/*
 * Logs the album id and audio item, then plays the item through the supplied AudioPlayContext and
 * returns its AudioPlayState; albumId only feeds the log.
 */
package com.tencent.calvaza.audio

import android.util.Log
import com.tencent.calvaza.audio.context.AudioPlayContext
import com.tencent.calvaza.audio.itor.AudioItem
import com.tencent.calvaza.audio.player.AudioPlayState
import com.tencent.calvaza.util.WRLog

internal suspend fun createAlbumPlayActionOnMain(
    albumId: String,
    audioItem: AudioItem,
    playContext: AudioPlayContext
): AudioPlayState {
    WRLog.log(Log.INFO, "WRAudioUtils", "createAlbumPlayAction: $albumId $audioItem")
    return playContext.play(audioItem, null)
}
