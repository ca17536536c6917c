/*
 * Serializable chapter entry: reviewId and mpInfo are required, createTime defaults to zero.
 */
package com.tencent.calvaza.ds.mp

import kotlinx.serialization.Serializable

@Serializable
data class MpChapterItem (
    val reviewId: String,
    val createTime: Long = 0,
    val mpInfo: SimpleMpInfo,
)
