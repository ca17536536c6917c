package com.tencent.calvaza.ds.audio

import kotlinx.serialization.Serializable

/**
 * The tracing messages flushed to COS in one go, one entry per report item (see
 * PlayerTracingReporter.createPlayerComplexTracingList). Empty by default.
 */
@Serializable
data class PlayerComplexTracingList(
    val msgList: List<PlayerTracingReportComplexMsg> = emptyList(),
)
