package com.tencent.calvaza.ds.audio

import kotlinx.serialization.Serializable

/**
 * LinkedHashSet keeps track ids in insertion order and drops duplicate ids.
 */
@Serializable
data class AudioDownloadTasks(
    val trackIds: LinkedHashSet<String>,
    val albumMap: Map<String, Map<String, Int>>,
    var hasDownloadingTask: Boolean = false,
    /** The download context (the track's stored uuid) of each queued track, by track id. */
    val contexts: MutableMap<String, String> = mutableMapOf()
)
