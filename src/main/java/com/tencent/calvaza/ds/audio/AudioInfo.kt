/*
 * Serializable per-track record: an id, an optional gain, and content start/end milliseconds that
 * default to -1.
 */
package com.tencent.calvaza.ds.audio

import kotlinx.serialization.Serializable

@Serializable
data class AudioInfo(
    val trackId: String,
    val audioGain: Float? = null,
    val contentMsStart: Long = -1,
    val contentMsEnd: Long = -1
)
