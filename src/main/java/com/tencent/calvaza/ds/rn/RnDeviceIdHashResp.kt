/*
 * Wraps one Int, hashDeviceId, in a kotlinx-serializable data class.
 */
package com.tencent.calvaza.ds.rn

import kotlinx.serialization.Serializable

@Serializable
data class RnDeviceIdHashResp(
    val hashDeviceId: Int
)
