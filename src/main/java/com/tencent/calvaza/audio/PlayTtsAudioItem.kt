/*
 * Logs the request, sets the global TTS voice, and plays the item through a new AudioPlayContext
 * over the given TTSAudioIterator, either fully or only updating the UI.
 */
package com.tencent.calvaza.audio

import com.tencent.calvaza.WRApplicationContext
import com.tencent.calvaza.audio.context.AudioPlayContext
import com.tencent.calvaza.audio.itor.AudioItem
import com.tencent.calvaza.audio.player.AudioPlayState
import com.tencent.calvaza.ds.album.TTSVoice
import com.tencent.calvaza.lecture.audio.TTSAudioIterator
import com.tencent.calvaza.tts.TTSSetting
import com.tencent.calvaza.util.WRLog

internal suspend fun ttsPlayOnMain(
    bookId: String,
    voice: TTSVoice,
    speed: Int,
    acPlayTranslation: Boolean?,
    audioItem: AudioItem,
    iterator: TTSAudioIterator,
    onlyUi: Boolean
): AudioPlayState {
    // Joins the voice fields with dashes for the log line only.
    val voiceDesc = voice.model + "-" + voice.dataSource + "-" + voice.name + "-" + voice.voiceType
    WRLog.log(4, "WRAudioUtils", "createPlayAction:start $bookId $voiceDesc $speed,$acPlayTranslation ${audioItem.chapter?.chapterUid}-${audioItem.chapterPosInChar}")

    TTSSetting.getInstance().ttsVoice = voice
    // Prefers the current activity as context and falls back to the shared application context
    // when there is none.
    val context = WRApplicationContext.sharedInstance().currentActivity ?: WRApplicationContext.sharedContext()

    val playContext = AudioPlayContext(context).apply {
        setIterable(iterator)
    }
    // onlyUi selects playOnlyUi instead of play; both get a null second argument and return the
    // resulting state.
    val playResult = if (onlyUi) playContext.playOnlyUi(audioItem, null) else playContext.play(audioItem, null)
    return playResult
}
