/*
 * Serializable listening state for one reviewId: progress, duration, lastPlayTime and chapterPos.
 */
package com.tencent.calvaza.ds.player

import kotlinx.serialization.Serializable

@Serializable
data class RnMpListenHistoryResp(
    val reviewId: String,
    val progress: Int,
    val duration: Long,
    val lastPlayTime: Long,
    val chapterPos: Int,
)
