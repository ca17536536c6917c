/*
 * Serializable track, type and quality parameters; none has a default, so all are required.
 */
package com.tencent.calvaza.ds.audio

import kotlinx.serialization.Serializable

@Serializable
data class GetAudioUrlParam(
    val trackId: String,
    val type: Int,
    val quality: Int,
)
