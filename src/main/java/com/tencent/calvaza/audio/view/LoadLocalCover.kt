package com.tencent.calvaza.audio.view

import com.tencent.calvaza.ds.mp.MpService
import com.tencent.calvaza.ds.player.PlayItem
import com.tencent.calvaza.ds.player.ReviewPlayItem

/**
 * Loads the local cover of the book the review item belongs to.
 */
internal suspend fun loadLocalCover(item: PlayItem) = (item as ReviewPlayItem).bookId.let {
    // Callers must pass a ReviewPlayItem; any other PlayItem fails the cast with
    // ClassCastException.
    MpService.getLocalCover(it)
}
