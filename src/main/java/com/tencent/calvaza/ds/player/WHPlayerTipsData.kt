/*
 * Immutable value holder with data-class equality; fromReviewId and mpIndex may be null.
 */
package com.tencent.calvaza.ds.player

data class WHPlayerTipsData(
    val fromChapterUid: Int,
    val fromCharPos: Int,
    val needTips: Boolean,
    val tipsPage: Int,
    val fromReviewId: String?,
    val mpIndex: Int?
)
