/*
 * Predicate that is true when a track id is in the set given at construction.
 */
package com.tencent.calvaza.ds.audio

private class NewTrackIdFilter(
        private val newTrackIdSet: Set<String>
) : Function1<String, Boolean> {
    override operator fun invoke(it: String): Boolean {
        return newTrackIdSet.contains(it)
    }
}
