/*
 * Serializable review record holding an MpInfo, where book id, type and userVid default when
 * absent.
 */
package com.tencent.calvaza.ds.mp

import kotlinx.serialization.Serializable

@Serializable
data class ReviewMpContent(
    val reviewId: String,
    val belongBookId: String = "",
    val mpInfo: MpInfo,
    val type: Int = 0,
    val userVid: Long = 0
)
