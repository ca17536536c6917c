/*
 * Request body carrying one album id, serializable with Kotlinx.
 */
package com.tencent.calvaza.ds.album

import kotlinx.serialization.Serializable

@Serializable
data class AlbumIdReq(val albumId: String)
