/*
 * Starts album playback for a track item and turns any thrown error into a warning log plus an
 * optional failure callback.
 */
package com.tencent.calvaza.audio

import android.util.Log
import com.tencent.calvaza.ds.dispatcher
import com.tencent.calvaza.ds.player.PlayItemWithProgress
import com.tencent.calvaza.ds.player.TrackPlayItemWithProgress
import com.tencent.calvaza.util.WRLog

import kotlinx.coroutines.withContext

// Any failure, including a non-track item, is logged and reported through failAction on the main dispatcher.
internal suspend fun playTrackProgress(
    data: PlayItemWithProgress,
    failAction: (() -> Unit)?
) {
    try {
        // The cast throws for a non-track item, so that case also lands in the catch below.
        WRAudioUtils.createAlbumPlayAction(
            (data as TrackPlayItemWithProgress).item.albumId,
            data.item.trackId,
            -1L,
            0,
        )
    } catch (e: Throwable) {
        WRLog.log(Log.WARN, "createAudioContextAndPlay", "play album Failed ", e)
        if (failAction != null) {
            // Switches to dispatcher.main and suspends until failAction has run there.
            withContext(dispatcher.main) {
                invokeFailAction(failAction)
            }
        }
    }
}
