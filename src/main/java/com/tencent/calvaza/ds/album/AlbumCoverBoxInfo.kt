/*
 * Decodes album cover data with kotlinx.serialization; every property has a default, so JSON
 * missing any key still decodes.
 */
package com.tencent.calvaza.ds.album

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class AlbumCoverBoxInfo(
    @SerialName("blurhash")
    val blurHash: String = "",

    @SerialName("custom_cover")
    val customCover: String = "",

    @SerialName("custom_rec_cover")
    val customRecCover: String = "",

    val rect: List<Double> = emptyList(),

    val colors: List<AlbumCoverBoxInfoColorItem> = emptyList(),

    @SerialName("dominate_color")
    val dominateColor: AlbumCoverBoxInfoDominateColor? = null,
)
