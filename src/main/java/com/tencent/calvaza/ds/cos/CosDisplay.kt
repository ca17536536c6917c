/*
 * Serializable ID and DisplayName pair; each field defaults to null when absent.
 */
package com.tencent.calvaza.ds.cos

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class CosDisplay(
  @SerialName("ID") val id: String? = null,
  @SerialName("DisplayName") val displayName: String? = null
)
