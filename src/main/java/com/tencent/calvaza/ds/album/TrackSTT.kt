/*
 * Serializable pairing of a track id with a nullable file path.
 */
package com.tencent.calvaza.ds.album

import kotlinx.serialization.Serializable

@Serializable
data class TrackSTT(
    val trackId: String,
    val filePath: String?,
)
