/*
 * Serializable temporary session credentials with a validity window.
 */
package com.tencent.calvaza.ds.cos

import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

@Serializable
data class CosSessionCredentials(
    val secretId: String,
    val secretKey: String,
    val token: String,
    val startTime: Long,
    val expiredTime: Long
) {
    /**
     * Not serialized; times 100 and 200 give "100;200".
     */
    @Transient
    val keyTime = "$startTime;$expiredTime"
}
