/*
 * Decodes a JSON reply, keeping the book, album, track and review parts as raw JSON objects.
 */
package com.tencent.calvaza.ds.audio

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

/**
 * Every property has a default, so missing keys decode to null, 0 or open; the JSON key ctime
 * fills cTime.
 */
@Serializable
data class LastListenResp(
    val bookInfo: JsonObject? = null,
    val chapter: ChapterListenInfo? = null,
    val albumInfo: JsonObject? = null,
    val trackInfo: JsonObject? = null,
    val review: JsonObject? = null,
    val progress: Int = 0,
    @SerialName("ctime") val cTime: Long = 0,
    val playerStatus: LastListenPlayerStatus = LastListenPlayerStatus.open
)
