/*
 * Fetches an album's track list and returns whether it succeeded, then launches a track-extras
 * fetch in loginStatusScope that never affects the result.
 */
package com.tencent.calvaza.ds.album

import com.tencent.calvaza.ds.logger
import com.tencent.calvaza.ds.loginStatusScope
import com.tencent.calvaza.ds.sync.SyncKeyException

import kotlinx.coroutines.launch

private suspend fun syncAlbumTrackListSync(albumId: String): Boolean {
    val sync = try {
        AlbumRemoteService.getAlbumList(albumId = albumId)
        true
    } catch (e: SyncKeyException) {
        logger.info("AlbumService", "syncAlbumTrackList: $albumId sync failed", e)
        false
    }
    loginStatusScope.launch {
        try {
            AlbumService.fetchAlbumTrackExtras(albumId)
        } catch (e: Throwable) {
            logger.warn("AlbumService", "syncAlbumTrackList: fetch extra failed", e)
        }
    }
    return sync
}
