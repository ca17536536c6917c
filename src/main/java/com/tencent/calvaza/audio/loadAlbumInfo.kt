/*
 * Fetches album info by id from AlbumService, returning its null result unchanged.
 */
package com.tencent.calvaza.audio

import com.tencent.calvaza.ds.album.AlbumInfo
import com.tencent.calvaza.ds.album.AlbumService

internal suspend fun loadAlbumInfo(albumId: String): AlbumInfo? {
    return AlbumService.getAlbumInfo(albumId)
}
