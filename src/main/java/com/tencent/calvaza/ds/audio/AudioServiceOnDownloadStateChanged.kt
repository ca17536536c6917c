/*
 * Handles a track's download-state update: updates whose type priority is lower than the stored
 * one are dropped, and the rest are persisted and emitted. For a Finished status on a track in the
 * current task set, the task set is also rewritten. The state is stored per track as JSON in the
 * coroutine's LevelDb, and the new task set goes through AudioService.updateDownloadTasksAndEmit.
 */
package com.tencent.calvaza.ds.audio

import com.tencent.calvaza.ds.coroutines.getLevelDb
import com.tencent.calvaza.ds.json.KotlinxSerializer
import com.tencent.calvaza.ds.kv.TrackInfoRelatedDownloadStateContentKey
import com.tencent.calvaza.ds.logger
import kotlinx.coroutines.CoroutineScope
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString

@Suppress("CyclomaticComplexMethod")
internal suspend fun CoroutineScope.onDownloadStateChanged(state: AudioLoadState) {
    val db = getLevelDb(coroutineContext)
    val stateKey = TrackInfoRelatedDownloadStateContentKey(state.trackId)
    val lastDownloadStateStr: String? = db.getValue(stateKey, null)
    if (null != lastDownloadStateStr) {
        val lastState = KotlinxSerializer.defaultJson.decodeFromString<AudioLoadState?>(lastDownloadStateStr)
        if (null != lastState) {
            // Only a strictly higher stored priority blocks the update, so an equal priority
            // overwrites; if nothing is stored or the stored JSON decodes to null, the new state
            // is always written.
            if (lastState.type.priority > state.type.priority) {
                logger.debug("AudioService", "onDownloadStateChanged: type no need changed cur=${state.type}, last=${lastState.type}")
                return
            }
        }
    }
    // Stored before anything else so the next update for this track compares its priority against
    // this state.
    db.put(stateKey, KotlinxSerializer.defaultJson.encodeToString(state))
    AudioService.innerLoadStateChannel.emit(state)
    // Only a Finished status touches the task set; every other status ends here after being
    // persisted and emitted.
    if (state.status != OfflineStatus.Finished) {
        return
    }
    val downloadTaskSet = AudioService.innerCurrentDownloadFlow.value
    val allTaskTrackIds = downloadTaskSet.trackIds
    if (!allTaskTrackIds.contains(state.trackId)) {
        logger.info("AudioService", "onDownloadStateChanged: download finish but not in tasks ${state.trackId} for ${allTaskTrackIds.joinToString()}")
        return
    }
    val downloadOver = state.isDownloadOver
    if (!downloadOver) {
        logger.warn("AudioService", "onDownloadStateChanged: download abort $state")
    }
    // Albums without this track pass through unchanged. In an album that holds it, the track is
    // dropped only when downloadOver is true, and the album itself is dropped once no track
    // remains. For example, with A={t1,t2} and B={t1}, finishing t1 leaves A={t2} and removes B.
    val newAlbumMap = downloadTaskSet.albumMap.asSequence().map {
        val albumId = it.key
        val item = it.value
        if (!item.containsKey(state.trackId)) {
            return@map albumId to item
        } else {
            // stays true only when no track of this album is left
            var allRemoved = true
            val newItem = item.asSequence().map { ait ->
                val trackId = ait.key
                if (trackId == state.trackId && downloadOver) {
                    return@map null
                }
                allRemoved = false
                trackId to ait.value
            }.filterNotNull().toMap()
            return@map if (allRemoved) {
                null
            } else {
                albumId to newItem
            }
        }
    }.filterNotNull().toMap()
    // The track leaves the id set even when downloadOver is false, while the LinkedHashSet keeps
    // the remaining ids in their prior order.
    AudioService.updateDownloadTasksAndEmit(
        db,
        AudioDownloadTasks(
            allTaskTrackIds.asSequence()
                .filterNot { id ->
                    id == state.trackId
                }.toCollection(LinkedHashSet()),
            newAlbumMap
        ))
}
