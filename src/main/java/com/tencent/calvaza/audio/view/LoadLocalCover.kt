package com.tencent.calvaza.audio.view

import com.tencent.calvaza.ds.mp.MpService
import com.tencent.calvaza.ds.player.PlayItem
import com.tencent.calvaza.ds.player.ReviewPlayItem

/**
 * Loads the local cover of the book the review item belongs to.
 */
internal suspend fun loadReviewCover(item: PlayItem) = (item as ReviewPlayItem).bookId.let {
    // Callers must pass a ReviewPlayItem; any other PlayItem fails the cast with
    // ClassCastException.
    MpService.getLocalCover(it)
}

/**
 * The cover URL of any other play item (a chapter or an album track); null for no item.
 */
internal suspend fun loadItemCover(item: PlayItem?): String? = item?.getCover()
