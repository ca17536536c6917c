/*
 * Pairs a track with its album from a prebuilt map keyed by album id and marks whether the album
 * lists the track as paid.
 */
package com.tencent.calvaza.ds.album

private class TrackWithAlbumMapper(private val albumMap: Map<String, Pair<AlbumInfo, LevelTracksInAlbum>>) : (TrackInfo) -> TrackWithAlbumVO? {
    override fun invoke(track: TrackInfo): TrackWithAlbumVO? {
        // A track whose albumId is not in albumMap maps to null. A missing album or paidTracks
        // gives a paid flag of false.
        return albumMap[track.albumId]?.let {
            TrackWithAlbumVO(
                it.albumInfo,
                track,
                it.album?.paidTracks?.contains(track.trackId) ?: false
            )
        }
    }
}
