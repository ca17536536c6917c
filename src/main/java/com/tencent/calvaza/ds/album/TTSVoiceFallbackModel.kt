package com.tencent.calvaza.ds.album

/**
 * The model whose clips and offline data stand in for this voice: its failModel for voices
 * served from cos or the app's own source, else the voice's own model (see [fallbackModel]).
 */
fun TTSVoice.getFallbackModel(): String = fallbackModel
