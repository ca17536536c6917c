/*
 * Returns the TTSService that WRKotlinService.of gives for its class.
 */
@file:JvmName("TTSServiceKt")

package com.tencent.calvaza.tts.model

import com.tencent.calvaza.network.WRKotlinService

fun ttsService(): TTSService {
    return WRKotlinService.of(TTSService::class.java)
}
