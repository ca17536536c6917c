/*
 * Serializable text segment with index and start position; every field has a default.
 */
package com.tencent.calvaza.ds.mp

import kotlinx.serialization.Serializable

@Serializable
data class MpTTSText(
    val text: String = "",
    val index: Int = 0,
    val startPos: Int = 0
)
