/*
 * Pairs a track ID with its progress, which is zero when omitted.
 */
package com.tencent.calvaza.ds.album

import kotlinx.serialization.Serializable

@Serializable
data class HistoryTrackProgress(
    val trackId: String,
    val trackProgress: Long = 0L,
)
