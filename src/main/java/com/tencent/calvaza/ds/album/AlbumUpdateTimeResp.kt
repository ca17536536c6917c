/*
 * Serializable response listing album update-time items; an absent items field decodes as an empty
 * list.
 */
package com.tencent.calvaza.ds.album

import kotlinx.serialization.Serializable

@Serializable
data class AlbumUpdateTimeResp(
    val items: List<AlbumUpdateTimeItem> = emptyList()
)
