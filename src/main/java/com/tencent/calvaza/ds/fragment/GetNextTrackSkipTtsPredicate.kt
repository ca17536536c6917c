/*
 * Predicate that is true only for TrackVO items whose info has skipTTS set; any other item, or a
 * missing flag, yields false.
 */
package com.tencent.calvaza.ds.fragment

import com.tencent.calvaza.ds.album.TrackListItem
import com.tencent.calvaza.ds.album.TrackVO

internal object GetNextTrackSkipTtsPredicate : (TrackListItem) -> Boolean {
    override fun invoke(track: TrackListItem): Boolean {
        return (track as? TrackVO)?.info?.skipTTS ?: false
    }
}
