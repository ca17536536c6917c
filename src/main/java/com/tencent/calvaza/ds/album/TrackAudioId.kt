/*
 * Serializable wrapper that holds one track's audio id as a string.
 */
package com.tencent.calvaza.ds.album

import kotlinx.serialization.Serializable

@Serializable
data class TrackAudioId(val audioId: String)
