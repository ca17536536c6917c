/*
 * Serializable envelope bundling a player tracing payload with its bus type, timestamp and
 * playback context.
 */
package com.tencent.calvaza.ds.audio

import kotlinx.serialization.Serializable

@Serializable
data class PlayerTracingReportComplexMsg(
    val busType: String,
    val busData: PlayerTracingReportMsg,
    val timestamp: Long,
    val context: PlayerTracingReportContextMsg
)
