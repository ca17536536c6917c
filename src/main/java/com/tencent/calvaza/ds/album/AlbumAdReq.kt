/*
 * Request payload pairing an action with an album and an optional track, serializable with
 * kotlinx.serialization.
 */
package com.tencent.calvaza.ds.album

import kotlinx.serialization.Serializable

@Serializable
data class AlbumAdReq(
    val action: AlbumAdAction,
    val albumId: String,
    val trackId: String?
)
