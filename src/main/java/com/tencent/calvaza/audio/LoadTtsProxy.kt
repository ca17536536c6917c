/*
 * Returns the shared TTS setting's proxy, or null when none is set.
 */
package com.tencent.calvaza.audio

import com.tencent.calvaza.tts.TTSInterface
import com.tencent.calvaza.tts.TTSSetting

suspend fun WRAudioUtils.loadMpTtsProxy(): TTSInterface? = TTSSetting.getInstance().proxy
