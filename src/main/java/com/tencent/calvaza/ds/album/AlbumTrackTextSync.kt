/*
 * Requests a track's text and returns true on success. A SyncKeyException is logged and yields
 * false, while other exceptions propagate.
 */
package com.tencent.calvaza.ds.album

import com.tencent.calvaza.ds.logger
import com.tencent.calvaza.ds.sync.SyncKeyException

suspend fun AlbumService.syncTrackText(trackId: String): Boolean = try {
    AlbumRemoteService.getTrackText(trackId)
    true
} catch (e: SyncKeyException) {
    logger.info("AlbumService", "syncTrackText: $trackId sync failed", e)
    false
}
