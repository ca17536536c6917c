/*
 * Predicate that is true for the track id of the given AudioLoadState.
 */
package com.tencent.calvaza.ds.audio

private class TrackIdMatcher(
        private val state: AudioLoadState
) : Function1<String, Boolean> {
    override operator fun invoke(it: String): Boolean {
        return it == state.trackId
    }
}
