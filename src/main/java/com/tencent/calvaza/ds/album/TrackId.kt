/*
 * Serializable wrapper for a single string track id; decoding fails if the field is absent, since
 * it has no default.
 */
package com.tencent.calvaza.ds.album

import kotlinx.serialization.Serializable

@Serializable
data class TrackId(
    val trackId: String
)
