package com.tencent.calvaza.ds.rn

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

/**
 * RN 端多选模型的请求体。
 *
 * 字段约定：
 * - origin：原始数据 JSON（对象）
 * - standard：标准数据 JSON（对象）
 */
@Serializable
data class RnMultiSelectModelsReq(
    val origin: JsonObject,
    val standard: JsonObject
)
