/*
 * Derives download progress and album-wide counts from per-track AudioLoadState values, and builds
 * LocalLastListenRecord values tagged by PlayListType for each playback source. Album helpers look
 * up each listed track id in the album's state map. Record factories stamp the current system time
 * unless one is passed. Report helpers read timing costs from player report items.
 */
package com.tencent.calvaza.ds.audio

import com.tencent.calvaza.ds.album.PlayListType
import com.tencent.calvaza.ds.mp.MpListType
import com.tencent.calvaza.ds.utils.PlatformUtils

/**
 * Integer-truncated, so 512 of 2048 bytes gives 25. A zero content length gives 0 instead of
 * dividing by zero.
 */
val AudioLoadState.downloadPercent: Int
    get() = if (!isDownloadOver) {
        if (contentLength == 0L) 0 else (downloadLength * 100 / contentLength).toInt()
    } else 100

/**
 * A Finished status counts only if downloadLength is -1, or contentLength is positive and not
 * above downloadLength. For example, 1000 expected with 900 downloaded is not over.
 */
val AudioLoadState.isDownloadOver: Boolean
    get() = status == OfflineStatus.Finished && (downloadLength == -1L || contentLength in 1..downloadLength)

val AudioLoadState.isDownloading: Boolean
    get() = status == OfflineStatus.Downloading

/**
 * Builds a new state with the same other fields and leaves the receiver unchanged.
 */
fun AudioLoadState.updateStatus(status: OfflineStatus) = AudioLoadState(trackId, quality, type, contentLength, downloadLength, status)

fun EmptyAudioLoadState(trackId: String) =
    AudioLoadState(trackId, 0, LoadType.Download, 0, 0, OfflineStatus.None)

fun TrackLastListenRecord(
    trackId: String,
    elapsed: Long,
    duration: Long,
    time: Long = PlatformUtils.systemTime()
) = LocalLastListenRecord(
    playListType = PlayListType.album,
    timestamp = time,
    trackId = trackId,
    elapsed = elapsed,
    duration = duration
)

fun BookTTSLastListenRecord(
    chapterUid: Int,
    chapterPos: Int,
    wordCount: Int,
    time: Long = PlatformUtils.systemTime()
) = LocalLastListenRecord(
    playListType = PlayListType.tts,
    timestamp = time,
    chapterUid = chapterUid,
    chapterPos = chapterPos,
    wordCount = wordCount
)

fun MpTTSLastListenRecord(
    reviewId: String,
    chapterPos: Int,
    wordCount: Int,
    time: Long = PlatformUtils.systemTime()
) = LocalLastListenRecord(
    playListType = PlayListType.mp,
    timestamp = time,
    reviewId = reviewId,
    chapterPos = chapterPos,
    wordCount = wordCount
)

fun MpListTTSLastListenRecord(
    bookId: String,
    reviewId: String,
    chapterPos: Int,
    wordCount: Int,
    mpListType: MpListType,
    time: Long = PlatformUtils.systemTime()
) = LocalLastListenRecord(
    playListType = PlayListType.mpList,
    timestamp = time,
    bookId = bookId,
    reviewId = reviewId,
    chapterPos = chapterPos,
    wordCount = wordCount,
    mpListType = mpListType
)

/**
 * Track ids with no stateMap entry are dropped, so the list can be shorter than trackIds while
 * keeping their order.
 */
val AlbumLoadState.loadingTrackStateList: List<AudioLoadState>
    get() = trackIds.asSequence().mapNotNull { stateMap[it] }.toList()

val AlbumLoadState.downloadOverCount: Int
    get() = trackIds.asSequence()
        .mapNotNull { stateMap[it] }
        .count { it.isDownloadOver }

val AlbumLoadState.downloadOverAndIngCount: Int
    get() = trackIds.asSequence()
        .mapNotNull { stateMap[it] }
        .count { it.isDownloadOver || it.isDownloading }

/**
 * With no tracks, this logs every state not in None status. Otherwise it logs only states whose
 * trackId is listed.
 */
val AlbumLoadState.logStr: String
    get() =
        if (trackIds.isEmpty()) "AlbumLoadState[idle, state:[${stateMap.values.asSequence()
            .filterNot { it.status == OfflineStatus.None }
            .joinToString { "${it.trackId}-${it.status}" }}]]"
        else "AlbumLoadState[track=[${trackIds.joinToString()}], state:[${stateMap.values.asSequence()
            .filter { trackIds.contains(it.trackId) }.joinToString { "$it" }}]]"

fun EmptyAudioDownloadTasks() = AudioDownloadTasks(linkedSetOf(), emptyMap())

/**
 * Throws the carried error if there is one and returns normally otherwise.
 */
fun AudioInfoWithUrl.check() {
    error?.apply {
        throw this
    }
}

/**
 * Returns -1 when the list is empty or the first item is not stage 0.
 */
val PlayerReportMsg.cost: Long
    get() = if (items.isEmpty() || items[0].stage != 0) -1 else items[0].cost
/**
 * For later stages, cost is read as an end time. Cost 1500 with startTime 1200 gives 300, and a
 * cost not past the start gives 0.
 */
val PlayerReportItem.actualCost: Long
    get() = if (stage == 0 || startTime == 0L) cost else {
        if (cost > startTime) {
            cost - startTime
        } else 0
    }
