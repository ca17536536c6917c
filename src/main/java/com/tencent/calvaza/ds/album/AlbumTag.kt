/*
 * Serializable album tag where every field has a default, so input missing name, rank or scheme
 * still decodes.
 */
package com.tencent.calvaza.ds.album

import kotlinx.serialization.Serializable

@Serializable
data class AlbumTag(
    val name: String = "",
    val rank: Int = 0,
    val scheme: String = "",
)
