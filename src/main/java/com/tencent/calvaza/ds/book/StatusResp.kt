/*
 * Serializable response holding one integer status, which is 0 when the JSON has no status field.
 */
package com.tencent.calvaza.ds.book

import kotlinx.serialization.Serializable

@Serializable
data class StatusResp(
    val status: Int = 0,
)
