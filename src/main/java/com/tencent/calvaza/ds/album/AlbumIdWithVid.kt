package com.tencent.calvaza.ds.album

import kotlinx.serialization.Serializable

/**
 * albumId & authorVid
 */
@Serializable
data class AlbumIdWithVid(val albumId: String, val authorVid: Long)
