/*
 * Tracks which ranges of a remote file are cached, as RemoteCacheFileProgress segments in the
 * progressList of RemoteCacheFileData. plus clamps a new range to the file length, sorts it in by
 * start and merges overlapping or touching neighbours. contains and isFully then read that ordered
 * list.
 */
package com.tencent.calvaza.ds.remote.cache

import com.tencent.calvaza.ds.collections.SingleList
import com.tencent.calvaza.ds.utils.compress
import kotlin.math.max
import kotlin.math.min

/**
 * An empty request counts as contained; otherwise the whole clamped range must fall inside one
 * segment.
 */
internal fun RemoteCacheFileData.contains(progress: RemoteCacheFileProgress): Boolean {
    val formatProgress = formatSize(progress, fileLength) ?: return true
    if (fileLength < 1L) {
        return false
    }
    if (progressList.isEmpty()) {
        return false
    }
    val iterator = progressList.iterator()
    var progressInfo = iterator.next()
    // Skips segments ending before the requested start, and returns false if none reaches it.
    while (progressInfo.to < formatProgress.from) {
        if (iterator.hasNext()) {
            progressInfo = iterator.next()
        } else {
            return false
        }
    }
    val to = formatProgress.to
    var offset = formatProgress.from
    if (offset <= to) {
        // every position of the requested range must lie in the found segment
        while (progressInfo.contains(offset)) {
            if (offset != to) {
                offset += 1
            } else {
                return true
            }
        }
        // Example: with segments [0..9] and [15..20], a request for 5..12 passes offsets 5 to 9,
        // fails at 10, so false.
        return false
    }
    return true
}

private fun formatSize(
    progress: RemoteCacheFileProgress,
    size: Long,
): RemoteCacheFileProgress? {
    // Returns null for empty input; otherwise clamps to 0..size-1, so size 100 with -5..200 gives
    // 0..99.
    return if (progress.isEmpty()) {
        null
    } else if (progress.from <= -1 || progress.to >= size) {
        RemoteCacheFileProgress(
            from = progress.from.coerceAtLeast(0L),
            to = progress.to.coerceAtMost(size - 1),
        )
    } else {
        progress
    }
}

internal fun RemoteCacheFileProgress?.isEmpty(): Boolean {
    return this == null || this.to < this.from || this.to < 0
}

internal operator fun RemoteCacheFileProgress.contains(value: Long): Boolean {
    return value in this.from..this.to
}

internal fun RemoteCacheFileData.isFully(): Boolean {
    // True only for one segment spanning 0 through fileLength-1.
    return progressList.size == 1 && progressList.first().let {
        it.from < 1L && it.to >= this.fileLength - 1
    }
}

internal operator fun RemoteCacheFileData.plus(
    progress: RemoteCacheFileProgress,
): RemoteCacheFileData {
    if (this.fileLength < 1) {
        return this
    }
    val formatProgress = formatSize(progress, fileLength) ?: return this
    return copy(
        progressList = if (progressList.isEmpty()) {
            SingleList.toSingleList(formatProgress)
        } else {
            sequenceOf(sequenceOf(formatProgress), progressList.asSequence())
                .flatten()
                .sortedBy { it.from }
                .compress { front, next ->
                    if (front.to < next.from - 1) {
                        null
                    } else {
                        RemoteCacheFileProgress(
                            from = min(front.from, next.from),
                            to = max(front.to, next.to),
                        )
                    }
                }
                .toList()
        }
    )
}
