/*
 * Holds one segmentation result for kotlinx.serialization: a file name, a length, and lists of
 * sentences, type codes, SSML entries and hashes.
 */
package com.tencent.calvaza.ds.tts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every field has a default, so missing keys decode as empty; SerialName maps input keys such as
 * hashs onto these property names.
 */
@Serializable
data class SegInfoData(
    val filename: String = "",
    val length: Int = 0,
    val sentences: List<String> = emptyList(),
    val types: List<Int> = emptyList(),
    @SerialName("ssmldata")
    val newSsmlData: List<SegInfoSsmlData> = emptyList(),
    @SerialName("moyin_ssmldata")
    val mySsmlData: List<SegInfoSsmlData> = emptyList(),
    val ssml: List<OldSsmlData> = emptyList(),
    @SerialName("hashs")
    val hashes: List<String> = emptyList()
)
