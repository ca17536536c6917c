package com.tencent.calvaza.ds.album

/**
 * Predicate that is true when a TrackInfoExtra has paid set.
 */
private object PaidTrackSelector : (TrackInfoExtra) -> Boolean {
    override fun invoke(it: TrackInfoExtra): Boolean {
        return it.paid
    }
}
