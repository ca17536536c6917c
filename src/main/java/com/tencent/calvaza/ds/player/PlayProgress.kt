package com.tencent.calvaza.ds.player

/**
 * Where playback of one item stands: AudioPlayProgress (elapsed/duration of an audio track) or
 * TTSPlayProgress (position in the text read aloud).
 */
sealed interface PlayProgress
