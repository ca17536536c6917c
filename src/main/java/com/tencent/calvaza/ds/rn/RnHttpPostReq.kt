/*
 * Describes a POST request as a JSON model for kotlinx.serialization.
 */
package com.tencent.calvaza.ds.rn

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

/**
 * Only standard lacks a default, so decoding fails when the JSON omits it.
 */
@Serializable
data class RnHttpPostReq(
    val host: String = "",
    val path: String = "",
    val body: String = "",
    val standard: JsonObject,
    val selectMode: Boolean = false,
)
