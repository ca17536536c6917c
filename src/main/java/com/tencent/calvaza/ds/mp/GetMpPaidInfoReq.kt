/*
 * Serializable request holding a list of URLs and a need_content flag, which is read and written
 * through a custom boolean serializer.
 */
package com.tencent.calvaza.ds.mp

import com.tencent.calvaza.ds.json.SafeBooleanSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class GetMpPaidInfoReq(
    val urls: List<String>,
    @SerialName("need_content")
    @Serializable(with = SafeBooleanSerializer::class)
    val needContent: Boolean,
)
