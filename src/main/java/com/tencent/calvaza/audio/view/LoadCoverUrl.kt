package com.tencent.calvaza.audio.view

import com.tencent.calvaza.ds.player.PlayItem

/**
 * Loads the cover URL of the item; returns null if loading fails.
 */
internal suspend fun loadCoverUrl(item: PlayItem) = try {
    item.getCover()
} catch (cause: Throwable) {
    // Any Throwable, errors included, becomes null instead of reaching the caller.
    null
}
