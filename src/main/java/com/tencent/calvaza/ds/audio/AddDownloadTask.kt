/*
 * Merges a batch of track ids for one album into the download task record kept in LevelDB, then
 * stores and emits the result through AudioService. The record pairs an ordered set of all queued
 * track ids with a per-album map from track id to state, where new tracks start at 0. The return
 * value tells whether anything was written.
 */
package com.tencent.calvaza.ds.audio

import com.tencent.calvaza.ds.collections.SingleMap
import com.tencent.calvaza.ds.json.KotlinxSerializer
import com.tencent.calvaza.ds.kv.AudioDownloadTasksLevelDBLocalDataKey
import com.tencent.calvaza.ds.kv.DataSourceLevelDB
import kotlinx.serialization.decodeFromString

internal fun DataSourceLevelDB.addDownloadTask(trackIds: List<String>, albumId: String, replace: Boolean): Boolean {
    var isSuccess = false
    // A missing key and a stored value that decodes to null both count as having no record yet.
    val get = getValue(AudioDownloadTasksLevelDBLocalDataKey, null)?.let {
        KotlinxSerializer.defaultJson.decodeFromString<AudioDownloadTasks?>(it)
    }

    if (get == null) {
        AudioService.updateDownloadTasksAndEmit(
                this, AudioDownloadTasks(trackIds.toCollection(LinkedHashSet()),
                SingleMap(albumId, trackIds.associateWithTo(mutableMapOf()) { 0 })))
        isSuccess = true
    } else {
        val newAlbumMap = get.albumMap[albumId]
        val s: MutableMap<String, Int>?
        if (newAlbumMap == null) {
            // not contain, add all
            s = trackIds.associateWithTo(mutableMapOf()) { k: String -> 0 }

            isSuccess = true
        } else {
            if (replace) {
                // replace: keep only the given tracks, reusing their existing states
                s = mutableMapOf()
                trackIds.forEach {
                    s[it] = newAlbumMap[it] ?: 0
                }

                isSuccess = true
            } else {
                // When replace is false and every given id is already queued for this album, s
                // stays null, nothing is stored and the call returns false; an empty trackIds list
                // also lands here once the album is known.
                if (!newAlbumMap.keys.containsAll(trackIds)) {
                    // add both new and exist
                    s = HashMap(newAlbumMap)
                    trackIds.forEach {
                        // Given ids are reset to 0 even if they already had another state.
                        s[it] = 0
                    }
                    isSuccess = true
                } else {
                    s = null
                }
            }
        }

        if (s != null) {
            val newTrackIdSet = trackIds.toSet()
            // Given ids move to the end in their given order, so old [a, b, c] with [b, d] becomes
            // [a, c, b, d].
            val ids = sequenceOf(
                    get.trackIds.asSequence()
                            .filter {
                                !newTrackIdSet.contains(it)
                            },
                    trackIds.asSequence()
            ).flatten().toCollection(LinkedHashSet())// must be set or unique

            val albumMap = HashMap(get.albumMap)
            albumMap.put(albumId, s)
            AudioService.updateDownloadTasksAndEmit(
                    this, AudioDownloadTasks(ids, albumMap), true)
        }
    }
    return isSuccess
}
