/*
 * Serializable wrapper for the paid info list read from the pay_appmsg_infos key.
 */
package com.tencent.calvaza.ds.mp

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class MpPaidInfoList(
    @SerialName("pay_appmsg_infos") val list: List<MpPaidInfo>,
)
