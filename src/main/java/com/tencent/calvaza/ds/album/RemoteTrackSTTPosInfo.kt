/*
 * Pairs a begin/end position range with a begin/end millisecond range under snake_case serial
 * names; any absent field decodes as zero.
 */
package com.tencent.calvaza.ds.album

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class RemoteTrackSTTPosInfo(
    @SerialName("ms_begin")
    val msBegin: Long = 0,
    @SerialName("ms_end")
    val msEnd: Long = 0,
    @SerialName("pos_begin")
    val posBegin: Long = 0,
    @SerialName("pos_end")
    val posEnd: Long = 0
)
