/*
 * Serializable record of pinyin, position and word; all three default to empty strings.
 */
package com.tencent.calvaza.ds.tts

import kotlinx.serialization.Serializable

@Serializable
data class OldSsmlData(
    val pinyin: String = "",
    val position: String = "",
    val word: String = ""
)
