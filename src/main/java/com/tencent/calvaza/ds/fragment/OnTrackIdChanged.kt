/*
 * Updates catalogue state when the player's track id changes. For an album list opened without a
 * trackId, it remembers the new track only if it lies outside this album. It then recomputes the
 * next album track and refreshes the adapter.
 */
package com.tencent.calvaza.ds.fragment

import com.tencent.calvaza.ds.album.PlayListType

internal fun WhCatalogueFragment.onViewCreatedTrackId(newTrackId: String) {
    if (trackId.isNullOrBlank() && playListType == PlayListType.album) {
        // Only keep the latest played track when it is not part of this album
        if (!(cacheAlbumWithTracksVO?.tracks?.map {
                it.info.trackId
            }?.contains(
                newTrackId
            ) ?: false)
        ) {
            tracksProgressInfo.latestPlayTrackId = newTrackId
        } else {
            tracksProgressInfo.latestPlayTrackId = null
        }
    }
        // This runs for every list type. It uses the album tracks and the stored status's trackId,
        // not newTrackId.
        tracksProgressInfo.nextTrackId =
            getNextPlayTrackId(
                trackItems = cacheAlbumWithTracksVO?.tracks,
                currentPlayedTrackId = tracksProgressInfo.rnGetPlayStatusResult?.trackId,
                order = viewModel.playOrder.value?.order ?: tracksProgressInfo.order
            )
    adapter.notifyPlayProgress(tracksProgressInfo)
}
