/*
 * Wraps several PlayerReportMsg values as one serializable list, empty by default.
 */
package com.tencent.calvaza.ds.audio

import kotlinx.serialization.Serializable

@Serializable
data class PlayerReportMsgList(
    val msgList: List<PlayerReportMsg> = emptyList(),
)
