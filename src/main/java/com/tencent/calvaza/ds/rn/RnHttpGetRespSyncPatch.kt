package com.tencent.calvaza.ds.rn

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

//  {"_is_sync_failed":false}

@Serializable
data class RnHttpGetRespSyncPatch(
    @SerialName("_is_sync_failed")
    val isSyncFailed: Boolean,
)
