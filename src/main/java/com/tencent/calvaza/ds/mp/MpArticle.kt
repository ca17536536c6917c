/*
 * Describes one article record for kotlinx serialization; only reviewId and bookId are required,
 * other fields fall back to empty or zero.
 */
package com.tencent.calvaza.ds.mp

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * mpAvatar and picUrl use the keys mpavatar and pic_url; other properties use their own names as
 * keys.
 */
@Serializable
data class MpArticle(
    val reviewId: String,
    val bookId: String,
    val author: String = "",
    val kkDocId: String = "",
    val kkItemType: Int = 0,
    @SerialName("mpavatar") val mpAvatar: String = "",
    @SerialName("pic_url") val picUrl: String = "",
    val tips: String = "",
    val title: String = "",
    val createTime: Long = 0,
)
