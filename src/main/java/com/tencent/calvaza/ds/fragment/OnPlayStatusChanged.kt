/*
 * Handles each player status update for the catalogue. When the playing content differs from the
 * stored status, it recomputes the next item and the highlighted position. It then stores the new
 * status, records album progress, and refreshes the adapter. The status must be stored after the
 * comparison, because isPlayContentChange reads the old one.
 */
package com.tencent.calvaza.ds.fragment

import com.tencent.calvaza.ds.album.PlayListType
import com.tencent.calvaza.ds.album.TrackProgressRecord
import com.tencent.calvaza.ds.player.RnGetPlayStatusResult

internal fun WhCatalogueFragment.onViewCreatedPlayStatus(status: RnGetPlayStatusResult?) {
    if (status != null) {
        if (status.isPlayContentChange(tracksProgressInfo.rnGetPlayStatusResult)) {
            // Only tts passes an item list. The album and mp types pass null items and rely on the
            // current id alone.
            tracksProgressInfo.nextTrackId = getNextPlayTrackId(
                currentPlayedTrackId = when (playListType) {
                    PlayListType.album -> status.trackId
                    PlayListType.tts -> status.chapterUid.toString()
                    PlayListType.mp, PlayListType.mpList -> status.reviewId
                },
                trackItems = when (playListType) {
                    PlayListType.album -> null
                    PlayListType.tts -> cacheChapterVOList
                    PlayListType.mp, PlayListType.mpList -> null
                },
                order = viewModel.playOrder.value?.order ?: tracksProgressInfo.order
            )
            // This is the index of the playing chapter in cacheChapterVOList. It is -1 for album
            // and mp, and also when no item matches; for example, chapterUid 12 with no item id
            // "12" gives -1.
            playingPosition = when (playListType) {
                PlayListType.album -> -1
                PlayListType.tts -> cacheChapterVOList.indexOfFirst { it.itemId == status.chapterUid.toString() }
                PlayListType.mp, PlayListType.mpList -> -1
            }
        }
    }
    // The status is stored even when null, which clears the previous status.
    tracksProgressInfo.rnGetPlayStatusResult = status
    if (playListType == PlayListType.album) {
        // Record the current progress of the playing track
        val final = tracksProgressInfo.progressRecordMap
            .toMutableMap()
        val trackId = status?.trackId
        val playListId = status?.playListId
        val elapse = status?.elapse
        val systemTimestampMilliseconds = System.currentTimeMillis()
        val duration = status?.duration
        // A missing field skips recording. A null status leaves the map unchanged.
        if(trackId != null && playListId != null && elapse != null && duration != null){
            final[trackId] =
                TrackProgressRecord(
                    albumId = playListId,
                    elapsed = elapse,
                    lastPlayTime = systemTimestampMilliseconds,
                    duration = duration,
                )
            tracksProgressInfo.progressRecordMap = final
        }
    }
    // The adapter is notified on every call, including a null status.
    adapter.notifyPlayProgress(tracksProgressInfo)
}
