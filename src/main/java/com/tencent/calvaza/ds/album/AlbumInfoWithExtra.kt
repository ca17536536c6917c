/*
 * Pairs album info and its extra data as untyped JSON objects for kotlinx.serialization.
 */
package com.tencent.calvaza.ds.album

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

@Serializable
data class AlbumInfoWithExtra(
    val albumInfo: JsonObject, // 自行处理albumInfo内部各值类型
    val albumInfoExtra: JsonObject,
)
