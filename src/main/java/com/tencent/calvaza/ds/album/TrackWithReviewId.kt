/*
 * Serializable pairing of a track identifier with its review identifier.
 */
package com.tencent.calvaza.ds.album

import kotlinx.serialization.Serializable

@Serializable
data class TrackWithReviewId(
    val trackId: String,
    val reviewId: String
)
