/*
 * Asks the player service for the current play status, parses it into a play item, and renders its
 * cover on the main dispatcher.
 */
package com.tencent.calvaza.audio.view

import com.tencent.calvaza.ds.dispatcher
import com.tencent.calvaza.ds.player.ReactNativePlayerService
import com.tencent.calvaza.ds.player.parsePlayItem

import kotlinx.coroutines.withContext

private suspend fun AudioPlayGlobalButton.refreshPlayState() {
    val rawPlayItem = ReactNativePlayerService.getCurrentPlayStatus()
    val playItem = rawPlayItem.parsePlayItem()
    // A null parse result skips rendering, so the current cover stays as it is.
    if (playItem != null) {
        withContext(dispatcher.main) {
            renderCover(playItem)
        }
    }
}

internal suspend fun refreshPlayStateOf(btn: AudioPlayGlobalButton) = btn.refreshPlayState()
