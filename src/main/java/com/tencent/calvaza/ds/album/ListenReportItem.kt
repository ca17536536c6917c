/*
 * Serializable record of one track listen report, carrying progress, listen time and network type.
 */
package com.tencent.calvaza.ds.album

import kotlinx.serialization.Serializable

@Serializable
data class ListenReportItem(
    val id: String,
    val trackId: String,
    val reportType: Int,
    val trackProgress: Int,
    val listenTime: Long,
    val netType: String
)
