/*
 * Picks the character start position for an audio item, sets the global TTS voice, then plays the
 * item through a new AudioPlayContext that uses the given MpTtsIterator.
 */
package com.tencent.calvaza.audio

import com.tencent.calvaza.WRApplicationContext
import com.tencent.calvaza.audio.context.AudioPlayContext
import com.tencent.calvaza.audio.itor.AudioItem
import com.tencent.calvaza.audio.player.AudioPlayState
import com.tencent.calvaza.ds.album.TTSVoice
import com.tencent.calvaza.ds.player.MpTtsIterator
import com.tencent.calvaza.tts.TTSSetting

internal suspend fun playMpOnMain(
    item: AudioItem,
    reviewId: String?,
    posInChar: Int?,
    recordPos: Int,
    voice: TTSVoice,
    iterator: MpTtsIterator
): AudioPlayState {
    // posInChar is used only when the review ids match and it is non-null, e.g. ids match and
    // posInChar 120 gives 120; a mismatch or a null gives recordPos.
    val startIndex = if (item.reviewId == reviewId) posInChar ?: recordPos else recordPos
    item.chapterPosInChar = startIndex
    // The voice is set before play so that playback uses it.
    TTSSetting.getInstance().ttsVoice = voice
    val playContext = AudioPlayContext(WRApplicationContext.sharedContext()).apply {
        setIterable(iterator)
    }
    return playContext.play(item, null)
}
