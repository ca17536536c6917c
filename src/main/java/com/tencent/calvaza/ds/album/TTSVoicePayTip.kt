package com.tencent.calvaza.ds.album

import kotlinx.serialization.Serializable

/**
 * 有声书的付费提示
 *
 */
@Serializable
data class TTSVoicePayTip(
    val title : String = "",
    val subTitle : String = "",
    val tipUrl : String = ""
)
