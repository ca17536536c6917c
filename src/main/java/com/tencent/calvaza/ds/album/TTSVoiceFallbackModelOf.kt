package com.tencent.calvaza.ds.album

/**
 * The fallback model of the voice, for callers that pass the voice (see [fallbackModel]).
 */
fun getFallbackModel(voice: TTSVoice): String = voice.fallbackModel
