/*
 * Represents one album track as a playable item. List identity, scheme and play order are keyed by
 * the album. The title comes from the track and the cover from the album, and both are looked up
 * through AlbumService.
 */
package com.tencent.calvaza.ds.player

import com.tencent.calvaza.ds.album.AlbumService
import com.tencent.calvaza.ds.album.PlayListType

class TrackPlayItem(
    val albumId: String,
    val trackId: String
) : PlayItem {
    override val playListType: PlayListType
        get() = PlayListType.album
    override val remoteId: String
        get() = albumId

    override fun isSameList(other: PlayItem): Boolean {
        if (other !is TrackPlayItem) {
            return false
        }
        // Tracks from the same album count as the same list even when their trackIds differ,
        // whereas equals also requires a matching trackId.
        return albumId == other.albumId
    }

    override suspend fun getTitle(): String? {
        // Any failure during the track lookup yields null instead of throwing; getCover has no
        // such guard.
        return runCatching {
            AlbumService.getOrSyncTrackInfo(trackId).title
        }.getOrNull()
    }

    override suspend fun getCover(): String? {
        return AlbumService.getOrSyncAlbumInfo(albumId).cover
    }

    override fun parseScheme(): String {
        return "calvaza://whPlayerPage?albumId=$albumId&animation=present&style=0"
    }

    override suspend fun getOrder(): Int? {
        return AlbumService.getAlbumPlayOrder(albumId)
    }

    override fun hashCode(): Int {
        var result = albumId.hashCode()
        // Mixes in both fields that equals compares, so equal items hash alike.
        result = 31 * result + trackId.hashCode()
        return result
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as TrackPlayItem

        if (albumId != other.albumId) return false
        if (trackId != other.trackId) return false

        return true
    }

    override fun toString(): String {
        return "TrackPlayItem(albumId='$albumId', trackId='$trackId')"
    }
}
