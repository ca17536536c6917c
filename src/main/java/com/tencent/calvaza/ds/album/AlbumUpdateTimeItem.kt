/*
 * Serializable album update time where albumId uses the key "albumid" and neither field has a
 * default, so both must be present to decode.
 */
package com.tencent.calvaza.ds.album

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class AlbumUpdateTimeItem(
    @SerialName("albumid")
    val albumId: String,
    val updateTime: Long,
)
