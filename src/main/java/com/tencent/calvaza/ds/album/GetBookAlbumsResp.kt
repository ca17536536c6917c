package com.tencent.calvaza.ds.album

import com.tencent.calvaza.ds.json.SafeBooleanSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

// 获取书籍专辑的返回结果
@Serializable
data class GetBookAlbumsResp(
    val albumId: String? = null,
    val albums: List<AlbumInfoWithExtra> = listOf(),
    val bookInfo: JsonObject,
    val paidAlbums: Set<String> = setOf(),
    @Serializable(with = SafeBooleanSerializer::class)
    val playTts: Boolean = false,
    val trackId: String? = null,
    val trackInfo: JsonObject? = null,
    val trackInfoExtra: JsonObject? = null,
    val ttsVoices: List<JsonObject> = listOf(),
    val users: List<JsonObject> = listOf(),
    val showTitle: String = "",
    val showTips: String = "",
    val jumpType: Int? = null,
)
