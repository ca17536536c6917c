/*
 * Fetches the shelf's album book ids that need an update-time sync, logs at most ten, and passes a
 * non-empty list to the album service.
 */
package com.tencent.calvaza.ds.book

import com.tencent.calvaza.ds.album.AlbumService
import com.tencent.calvaza.ds.coroutines.vid
import com.tencent.calvaza.ds.logger
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.shelfservice.model.ShelfService
import kotlin.coroutines.coroutineContext

suspend fun refreshAlbumUpdateTimeInShelfTask() {
    // The request carries the vid taken from the current coroutine context.
    val albumBookIds = WRKotlinService.of(ShelfService::class.java).getMyShelfAlbumListForSyncUpdate(coroutineContext.vid.toString())
    logger.info("ReadBookService", "refreshAlbumUpdateTimeInShelf: ${albumBookIds?.joinToString(limit = 10)}")
    // A null or empty list stops here without calling the album service.
    if (albumBookIds.isNullOrEmpty()) return
    AlbumService.refreshUpdateTime(albumBookIds)
}
