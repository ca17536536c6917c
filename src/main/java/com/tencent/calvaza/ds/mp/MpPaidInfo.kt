package com.tencent.calvaza.ds.mp

import com.tencent.calvaza.ds.json.SafeBooleanSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * MP 付费信息
 */
@Serializable
data class MpPaidInfo(
    // 跳转链接
    val url: String = "",
    // 提示文案
    val content: String = "",
    // 是否已付费 - 使用 SafeBooleanSerializer 反序列化
    @SerialName("ispaid")
    @Serializable(with = SafeBooleanSerializer::class)
    val isPaid: Boolean = false,
    // 费用
    val fee: Int = 0
)
