/*
 * Pairs a TrackPlayItem with an AudioPlayProgress snapshot and reports elapsed time and duration
 * directly from that stored progress.
 */
package com.tencent.calvaza.ds.player

class TrackPlayItemWithProgress(
    override val item: TrackPlayItem,
    override val progress: AudioPlayProgress
): PlayItemWithProgress {
    override suspend fun getElapsedAndDuration(): Pair<Long, Long> {
        return Pair(progress.elapsed, progress.duration)
    }

    override fun toString(): String {
        return "TrackPlayItemWithProgress(item=$item, progress=$progress)"
    }

}
