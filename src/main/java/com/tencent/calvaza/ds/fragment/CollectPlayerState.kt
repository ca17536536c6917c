/*
 * Forwards each emitted player state to the watcher; collectLatest cancels a still-running handler
 * when a newer state arrives.
 */
package com.tencent.calvaza.ds.fragment

import com.tencent.calvaza.audio.player.hear.WHPlayer
import kotlinx.coroutines.flow.collectLatest

internal suspend fun collectPlayerState(
    player: WHPlayer,
    watcher: WHPlayerFragment.PlayerFragmentStateWatcher
) {
    player.stateFlow.collectLatest {
        watcher.onPlayStateCollected(it)
    }
}
