package com.tencent.calvaza.ds.tts

import com.tencent.calvaza.ds.album.TTSVoice

/**
 * The built-in voices (male first, then female), used when neither the book nor the account has
 * voices of its own; the property form of [getDefVoices].
 */
val defVoices: List<TTSVoice> get() = getDefVoices()
