package com.tencent.calvaza.ds.rn

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

/**
 * RN 端 upsert 的响应模型。
 */
@Serializable
data class RnUpsertResp(
    val normalized: JsonObject?
)
