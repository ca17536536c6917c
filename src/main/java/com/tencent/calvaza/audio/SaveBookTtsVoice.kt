/*
 * Saves the given voice as the book's TTS voice through TTSService.
 */
package com.tencent.calvaza.audio

import com.tencent.calvaza.ds.album.TTSVoice
import com.tencent.calvaza.ds.tts.TTSService

internal suspend fun ttsPlayOnIo(bookId: String, voice: TTSVoice) {
    TTSService.setBookTTSVoice(bookId, voice)
}
