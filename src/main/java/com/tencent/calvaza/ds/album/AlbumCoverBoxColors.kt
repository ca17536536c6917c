/*
 * Wraps an optional JSON array of colors, which is null when the field is absent.
 */
package com.tencent.calvaza.ds.album

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonArray

@Serializable
data class AlbumCoverBoxColors(
    val colors: JsonArray? = null,
)
