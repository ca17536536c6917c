package com.tencent.calvaza.ds.album

import kotlinx.serialization.Serializable

/**
 * 专辑评分详情。
 */
@Serializable
data class AlbumRatingDetail(
    val fair: Long? = null,
    val good: Long? = null,
    val poor: Long? = null,
    val recent: Long? = null,
    val title: String? = null,
)
