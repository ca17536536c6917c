/*
 * Serializable cover data; every field defaults to empty or zero, so missing keys still decode.
 */
package com.tencent.calvaza.ds.mp

import kotlinx.serialization.Serializable

@Serializable
data class MpCover(
    val avatar: String = "",
    val name: String = "",
    val pic: String = "",
    val reviewId: String = "",
    val template: Int = 0,
    val title: String = ""
)
