/*
 * Holds one list entry decoded with kotlinx.serialization, where any field with a default may be
 * missing from the input.
 */
package com.tencent.calvaza.ds.mp

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Decoding fails unless reviewId, bookId, idx and url are present; mpAvatar reads the "mpavatar"
 * key.
 */
@Serializable
data class MpListItem(
    val reviewId: String,
    val bookId: String,
    val account: String = "",
    val fromWechat: Int = 0,
    val idx: Int,
    val key: String = "",
    @SerialName("mpavatar")
    val mpAvatar: String = "",
    val thumbUrl: String = "",
    val title: String = "",
    val type: Int = 0,
    val updateTime: Long = 0,
    val url: String
)
