/*
 * Removes every track belonging to one album from the stored download tasks and deletes that
 * album's entry, then persists and emits the result through AudioService.
 */
package com.tencent.calvaza.ds.audio

import com.tencent.calvaza.ds.json.KotlinxSerializer
import com.tencent.calvaza.ds.kv.AudioDownloadTasksLevelDBLocalDataKey
import com.tencent.calvaza.ds.kv.DataSourceLevelDB
import kotlinx.serialization.serializer

private suspend fun removeDownloadTaskByAlbumInDb(db: DataSourceLevelDB, albumId: String): Boolean {
    val oldTasks = db.getValue(AudioDownloadTasksLevelDBLocalDataKey, null)?.let {
        val json = KotlinxSerializer.defaultJson
        json.decodeFromString(json.serializersModule.serializer<AudioDownloadTasks?>(), it)
    }
    if (oldTasks == null) {
        return false
    }
    if (oldTasks.trackIds.isEmpty()) {
        return false
    }
    // An album with no entry returns false with no write.
    val albumTrackIds = oldTasks.albumMap[albumId]
    if (albumTrackIds == null) {
        return false
    }
    // Order of the remaining ids is kept: trackIds [a, b, c] with the album holding a and c leaves
    // [b].
    val newTrackIds = oldTasks.trackIds.asSequence()
        .filterNot { albumTrackIds.containsKey(it) }
        .toCollection(LinkedHashSet())
    val newAlbumMap = HashMap(oldTasks.albumMap)
    newAlbumMap.remove(albumId)
    val newTask = AudioDownloadTasks(newTrackIds, newAlbumMap)
    AudioService.updateDownloadTasksAndEmit(db, newTask)
    return true
}
