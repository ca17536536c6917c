package com.tencent.weread.ds.fragment

import com.tencent.weread.audio.player.AudioPlayState
import com.tencent.weread.ds.logger

internal suspend fun WHPlayerFragment.PlayerFragmentStateWatcher.onPlayStateCollected(state: AudioPlayState) {
    logger.info("WHPlayerFragment", "onPlayStateChanged: state changed $state")
    // Skipped when the referenced fragment or its view model is gone.
    fragmentRef.get()?.viewModel?.onUpdate()
}
