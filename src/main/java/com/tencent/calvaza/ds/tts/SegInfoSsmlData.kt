package com.tencent.calvaza.ds.tts

import kotlinx.serialization.Serializable

/**
 * Both fields lack defaults, so decoding fails if either key is missing.
 */
@Serializable
data class SegInfoSsmlData(
    // SSML index, 从1开始，可能不连续
    val index: Int,
    // ssml内容
    val sentence: String
)
