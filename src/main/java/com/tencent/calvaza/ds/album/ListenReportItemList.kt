/*
 * Serializable batch of listen reports; deviceId may be omitted when decoding.
 */
package com.tencent.calvaza.ds.album

import kotlinx.serialization.Serializable

@Serializable
data class ListenReportItemList(
    val items: List<ListenReportItem>,
    val deviceId: String = ""
)
