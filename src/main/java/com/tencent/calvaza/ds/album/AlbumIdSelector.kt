/*
 * Maps a TrackInfo to its albumId, for use wherever a (TrackInfo) -> String function is expected.
 */
package com.tencent.calvaza.ds.album

private object AlbumIdSelector : (TrackInfo) -> String {
    override fun invoke(it: TrackInfo): String = it.albumId
}
