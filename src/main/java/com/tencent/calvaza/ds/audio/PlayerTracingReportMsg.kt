/*
 * Holds one player tracing report as an immutable kotlinx-serializable record of track, stage,
 * timing, error, progress and stop details.
 */
package com.tencent.calvaza.ds.audio

import kotlinx.serialization.Serializable

/**
 * totalCost defaults to 0, so decoding accepts input without that field; PlayerStatus must also be
 * serializable for the generated serializer to compile.
 */
@Serializable
data class PlayerTracingReportMsg(
    val uid: Long,
    val auditContext : String,
    val albumId: String,
    val trackId: String,
    val srcUrl: String,
    val stageId: Int,
    val cost: Long,
    val errorCode:Int,
    val errorMsg: String,
    val progress: Long,
    val cosUrl: String,
    val tracingTimestamp: Long,
    val stopReason:Int,
    val playerStatus: PlayerStatus,
    val tracingType:String,
    val cosKey:String,
    val totalCost:Long =0
)
