/*
 * Maps one album entry of track id to state. The loading track's entry becomes state 1 once its
 * download is over and is dropped as null otherwise.
 */
package com.tencent.calvaza.ds.audio

import kotlin.jvm.internal.Ref

private class TrackEntryMapper(
        private val state: AudioLoadState,
        private val isDownloadOver: Boolean,
        private val isAllFinished: Ref.BooleanRef
) : Function1<Map.Entry<String, Int>, Pair<String, Int>?> {
    override operator fun invoke(kv: Map.Entry<String, Int>): Pair<String, Int>? {
        val trackId = kv.key
        val state1 = kv.value
        return if (trackId == state.trackId) {
            if (isDownloadOver) {
                trackId to 1
            } else {
                null
            }
        } else {
            // Any other track still at state 0 clears the shared isAllFinished flag.
            if (state1 == 0) {
                isAllFinished.element = false
            }
            trackId to state1
        }
    }

}
