/*
 * JSON response whose "succ" field is decoded with SafeBooleanSerializer, and it defaults to false
 * when the field is absent.
 */
package com.tencent.calvaza.ds.remote

import com.tencent.calvaza.ds.json.SafeBooleanSerializer
import kotlinx.serialization.SerialName

@kotlinx.serialization.Serializable
data class BooleanResponse(
  @SerialName("succ") @kotlinx.serialization.Serializable(with = SafeBooleanSerializer::class) val success: Boolean = false
)
