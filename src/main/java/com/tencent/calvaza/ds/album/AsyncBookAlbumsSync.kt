/*
 * Runs AlbumService.syncBookAlbums for one book, passing true, and logs any failure as a warning
 * instead of rethrowing it.
 */
package com.tencent.calvaza.ds.album

import com.tencent.calvaza.ds.logger

internal suspend fun asyncBookAlbumsSync(bookId: String) {
    try {
        AlbumService.syncBookAlbums(bookId, true)
    } catch (ex: Throwable) {
        logger.warn("AlbumService", "asyncBookAlbums: sync failed", ex)
    }
}
