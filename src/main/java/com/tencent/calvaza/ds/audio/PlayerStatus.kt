/*
 * Holds one serializable snapshot of an audio player's playback settings, membership flags and
 * audio source.
 */
package com.tencent.calvaza.ds.audio

import kotlinx.serialization.Serializable

/**
 * Property names become the encoded keys, so renaming a field changes the serialized form.
 */
@Serializable
data class PlayerStatus(
    val speed: Float,
    val progress: Int,
    val waveFilter: Boolean,
    val isSkip: Boolean,
    val isVipMember: Boolean,
    val isFreeMember: Boolean,
    val subscribe: Boolean,
    val secret: Boolean,
    val timeoff: String,
    val audioUrl: String,
)
