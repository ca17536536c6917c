/*
 * Logs each collected play state, then asks the fragment's view model to update.
 */
package com.tencent.calvaza.ds.fragment

import com.tencent.calvaza.audio.player.AudioPlayState
import com.tencent.calvaza.ds.logger

internal suspend fun WHPlayerFragment.PlayerFragmentStateWatcher.onPlayStateCollected(state: AudioPlayState) {
    logger.info("WHPlayerFragment", "onPlayStateChanged: state changed $state")
    // Does nothing when the reference yields no fragment or the fragment has no view model.
    fragmentRef.get()?.viewModel?.onUpdate()
}
