package com.tencent.calvaza.ds.album

/**
 * Extracts the trackId from a TrackInfoExtra.
 */
private object TrackIdSelector : (TrackInfoExtra) -> String {
    override fun invoke(it: TrackInfoExtra): String {
        return it.trackId
    }
}
