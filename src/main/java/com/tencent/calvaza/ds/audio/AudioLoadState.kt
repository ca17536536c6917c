/*
 * Kotlinx-serializable snapshot of one track's load state: quality, load type, content and
 * downloaded lengths, and offline status.
 */
package com.tencent.calvaza.ds.audio

import kotlinx.serialization.Serializable

@Serializable
data class AudioLoadState(
    val trackId: String,
    val quality: Int,
    val type: LoadType,
    val contentLength: Long,
    val downloadLength: Long,
    val status: OfflineStatus
)
