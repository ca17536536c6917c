/*
 * Serializable temporary credential triple with capitalized JSON keys; each field defaults to
 * empty when missing.
 */
package com.tencent.calvaza.ds.tts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class CosCredential(
    @SerialName("TmpSecretId") val tmpSecretId: String = "",
    @SerialName("TmpSecretKey") val tmpSecretKey: String = "",
    @SerialName("Token") val token: String = ""
)
