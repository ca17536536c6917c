/*
 * Predicate that matches every list item whose itemId differs from the track id given at
 * construction.
 */
package com.tencent.calvaza.ds.fragment

import com.tencent.calvaza.ds.album.TrackListItem

internal class GetNextTrackPredicate(private val currentTrackId: String) :
        (TrackListItem) -> Boolean {
    override fun invoke(track: TrackListItem): Boolean {
        return track.itemId != currentTrackId
    }
}
