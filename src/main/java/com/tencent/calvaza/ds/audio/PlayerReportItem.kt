package com.tencent.calvaza.ds.audio

import kotlinx.serialization.Serializable

/**
 * Fields without defaults must be present when decoding; PlayerStatus must be serializable too.
 */
@Serializable
data class PlayerReportItem(
    val stage: Int,
    val cost: Long,
    val startTime: Long = 0,
    val errorCode: Int = 0,
    val errorMsg: String = "",
    val cosUrl: String = "",
    val tracingTimestamp: Long,
    val stopReason: Int,
    val playerStatus: PlayerStatus,
    val progress: Long,
    val cosKey: String,
    val totalCost: Long,
    // The previous item's cost when this item was appended to a message (0 for the first item).
    val stageCost: Long = 0,
)
