/*
 * Serializable play entry with every field nullable; track and chapter info stay raw JSON objects.
 */
package com.tencent.calvaza.ds.player

import com.tencent.calvaza.ds.mp.MpInfo
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

@Serializable
data class RnBookPlayItem(
    val trackInfo: JsonObject?,
    val chapterInfo: JsonObject?,
    val mpInfo: MpInfo?,
    val reviewId: String?,
)
