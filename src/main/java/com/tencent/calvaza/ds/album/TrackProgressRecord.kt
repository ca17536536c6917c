/*
 * Serializable record of an album's playback position, last play time and total duration.
 */
package com.tencent.calvaza.ds.album

import kotlinx.serialization.Serializable

@Serializable
data class TrackProgressRecord(
    val albumId: String,
    val elapsed: Long,
    val lastPlayTime: Long,
    val duration: Long,
)
