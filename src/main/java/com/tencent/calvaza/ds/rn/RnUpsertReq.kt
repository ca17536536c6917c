package com.tencent.calvaza.ds.rn

import kotlinx.serialization.Serializable

/**
 * RN 端 upsert 的请求体。
 */
@Serializable
data class RnUpsertReq(
    // 原始数据 JSON 字符串
    val data: String?,
    // 标准结构 JSON 字符串
    val standard: String?,
    // 选择模式，默认 false
    val selectMode: Boolean = false
)
