package com.tencent.calvaza.ds.album

import kotlinx.serialization.Serializable

/**
 * What an album ad request (POST /wehear/watchad, see AlbumRemoteService.albumAd) asks for: the
 * current ad state of the album (label, today's watch count, whether more ads may be watched), or
 * the report of an ad watched to the end, which unlocks tracks (AlbumAdResp.unlockTrackIds).
 * Sent by constant name.
 */
@Serializable
enum class AlbumAdAction {
    query,
    finish
}
