package com.tencent.weread.ds.fragment

import com.tencent.weread.audio.player.hear.WHPlayer
import kotlinx.coroutines.flow.collectLatest

internal suspend fun collectPlayerState(
    player: WHPlayer,
    watcher: WHPlayerFragment.PlayerFragmentStateWatcher
) {
    // collectLatest cancels an unfinished handler when a newer state arrives.
    player.stateFlow.collectLatest {
        watcher.onPlayStateCollected(it)
    }
}
