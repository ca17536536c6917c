/*
 * Holds one record decoded with kotlinx.serialization; three snake_case keys are renamed, and the
 * inner flag is decoded by SafeBooleanSerializer.
 */
package com.tencent.calvaza.ds.mp

import com.tencent.calvaza.ds.json.SafeBooleanSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so a missing key decodes to an empty string, zero or false.
 */
@Serializable
data class MpInfo(
    val avatar: String = "",
    val content: String = "",
    @SerialName("doc_url")
    val docUrl: String = "",
    @Serializable(with = SafeBooleanSerializer::class)
    val inner: Boolean = false,
    @SerialName("mp_name")
    val mpName: String = "",
    val originalId: String = "",
    val payType: Int = 0,
    @SerialName("pic_url")
    val picUrl: String = "",
    val time: Long = 0,
    val title: String = "",
)
