/*
 * Serializable pair of key and hex strings; missing fields decode as empty strings.
 */
package com.tencent.calvaza.ds.album

import kotlinx.serialization.Serializable

@Serializable
data class AlbumCoverBoxInfoColorItem(

    val key: String = "",

    val hex: String = ""
)
