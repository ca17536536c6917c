/*
 * Serializable request naming albums by string; a Set keeps each entry only once.
 */
package com.tencent.calvaza.ds.album

import kotlinx.serialization.Serializable

@Serializable
data class AlbumsReq(
    val albums: Set<String>,
)
