/*
 * Serializable hex string plus a list of doubles; missing fields decode as empty.
 */
package com.tencent.calvaza.ds.album

import kotlinx.serialization.Serializable

@Serializable
data class AlbumCoverBoxInfoDominateColor(

    val hex: String = "",

    val hsv: List<Double> = emptyList()
)
