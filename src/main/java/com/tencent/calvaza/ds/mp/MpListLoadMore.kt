package com.tencent.calvaza.ds.mp

import com.tencent.calvaza.ds.json.SafeBooleanSerializer
import kotlinx.serialization.Serializable

/**
 * MP 列表加载更多响应数据模型
 */
@Serializable
data class MpListLoadMore(
    // 列表数据
    val lists: List<MpListItem> = emptyList(),
    // 是否有更多数据 - 使用 SafeBooleanSerializer 反序列化
    @Serializable(with = SafeBooleanSerializer::class)
    val hasMore: Boolean = false
)
