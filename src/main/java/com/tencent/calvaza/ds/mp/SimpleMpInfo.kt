/*
 * Serializable record of pay type, title and picture URL, the latter read from the pic_url key,
 * with every field optional.
 */
package com.tencent.calvaza.ds.mp

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class SimpleMpInfo(
    val payType: Int = 0,
    @SerialName("pic_url") val picUrl: String = "",
    val title: String = "",
)
