/*
 * Holds a TrackWithReviewId; each call wraps its trackId via toSingleton and discards the result.
 */
package com.tencent.calvaza.ds.album

import com.tencent.calvaza.ds.collections.Singleton.Companion.toSingleton

private class SaveBookAlbumsTrackIdAction(private val trackId: TrackWithReviewId) : () -> Unit {
    override fun invoke() {
        trackId.trackId.toSingleton()
    }
}
