/*
 * Starts collecting the current global player's states into the watcher, storing the job on the
 * fragment so repeated calls don't launch duplicate collectors.
 */
package com.tencent.calvaza.ds.fragment

import com.tencent.calvaza.audio.context.AudioPlayService
import com.tencent.calvaza.audio.player.hear.WHPlayer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal fun CoroutineScope.updatePlayerStateCollection(watcher: WHPlayerFragment.PlayerFragmentStateWatcher) {
    // != true covers both a missing job and one that has finished or been cancelled.
    if (watcher.fragmentRef.get()?.stateFlowJob?.isActive != true) {
        val curAudioPlayer = AudioPlayService.getGlobalContext()?.curAudioPlayer
        // If the fragment is gone, the right side isn't evaluated, so nothing launches; a missing
        // or non-WHPlayer player stores null, letting a later call retry.
        watcher.fragmentRef.get()?.stateFlowJob = when (curAudioPlayer) {
            is WHPlayer -> {
                // Launched in the receiver scope, so collection stops when that scope is
                // cancelled.
                launch {
                    collectPlayerState(curAudioPlayer, watcher)
                }
            }
            else -> null
        }
    }
}
