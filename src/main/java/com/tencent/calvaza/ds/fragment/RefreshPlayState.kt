/*
 * Refreshes the view model for any state; only state 7 also parses the given item.
 */
package com.tencent.calvaza.ds.fragment

import com.tencent.calvaza.audio.itor.AudioItem
import com.tencent.calvaza.ds.player.parsePlayItem

internal fun WHPlayerFragment.PlayerFragmentStateWatcher.refreshPlayState(
    state: Int,
    item: AudioItem?
) {
    fragmentRef.get()?.viewModel?.onUpdate()
    when (state) {
        7 -> {
            // A null item skips parsing but the refresh above has still run.
            item?.parsePlayItem()
        }
    }
}
