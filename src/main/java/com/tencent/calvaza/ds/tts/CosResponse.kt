/*
 * Decodes a credential response, mapping capitalized JSON keys onto camelCase properties.
 */
package com.tencent.calvaza.ds.tts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so a payload missing any key still decodes.
 */
@Serializable
data class CosResponse(
    @SerialName("Credentials")
    val credentials: CosCredential = CosCredential(),
    @SerialName("Expiration")
    val expiration: String = "",
    @SerialName("ExpiredTime")
    val expiredTime: Long = 0L,
    @SerialName("RequestId")
    val requestId: String = ""
)
