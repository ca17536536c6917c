/*
 * Removes one track from the stored download tasks: it decodes the task list, drops the id from
 * the ordered track set and from each album, then persists and emits the new tasks through
 * AudioService.
 */
package com.tencent.calvaza.ds.audio

import com.tencent.calvaza.ds.json.KotlinxSerializer
import com.tencent.calvaza.ds.kv.AudioDownloadTasksLevelDBLocalDataKey
import com.tencent.calvaza.ds.kv.DataSourceLevelDB
import kotlinx.serialization.serializer

/**
 * 从数据库中移除 audio 的下载信息
 *
 * @param trackId 音频id
 * @return audio 在数据库中是否存在
 */
private suspend fun removeDownloadTaskInDb(db: DataSourceLevelDB, trackId: String): Boolean {
    val oldTasks = db.getValue(AudioDownloadTasksLevelDBLocalDataKey, null)?.let {
        val json = KotlinxSerializer.defaultJson
        json.decodeFromString(json.serializersModule.serializer<AudioDownloadTasks?>(), it)
    }
    if (oldTasks == null) {
        return false
    }
    // A missing id returns false without writing, so repeat calls leave storage unchanged.
    if (!oldTasks.trackIds.contains(trackId)) {
        return false
    }
    // LinkedHashSet keeps the remaining ids in their stored order.
    val newTrackIds = oldTasks.trackIds.asSequence()
        .filterNot { it == trackId }
        .toCollection(LinkedHashSet())
    // 从每个专辑中去掉该音频，并丢弃因此变空的专辑
    val newAlbumMap = oldTasks.albumMap.asSequence()
        .map { it.key to (it.value - trackId) }
        .filterNot { it.second.isEmpty() }
        .associateTo(LinkedHashMap()) { it.first to it.second }
    val newTask = AudioDownloadTasks(newTrackIds, newAlbumMap)
    AudioService.updateDownloadTasksAndEmit(db, newTask)
    return true
}
