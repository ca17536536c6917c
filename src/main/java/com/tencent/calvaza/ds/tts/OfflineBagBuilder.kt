/*
 * Turns each indexed offline text piece into a TTS bag. Bag ids come from a shared counter that is
 * incremented on every call, so ids stay sequential across all users of the same IntRef.
 */
package com.tencent.calvaza.ds.tts

import com.tencent.calvaza.ds.tts.TTSAudioLoadService.TextWithPos
import com.tencent.calvaza.model.domain.Chapter
import com.tencent.calvaza.tts.model.TTSBookBag
import kotlin.jvm.internal.Ref

class OfflineBagBuilder(
    private val key: BookTTSAudioKey,
    private val counter: Ref.IntRef,
    private val wordCount: Int,
    private val bookType: Int,
    private val chapter: Chapter?,
) : (Int, Pair<TextWithPos, Int>) -> TTSBookBag {
    override fun invoke(index: Int, p: Pair<TextWithPos, Int>): TTSBookBag {
        val info = p.first
        TTSAudioLoadService.ttsLogger.debug(
            "TTSAudioLoadService",
            "innerLoadOffline: bag ${key.logStr()} $index-${info.pos} ${info.text.length} ${with(TTSAudioLoadService) { info.text.briefForLog }}"
        )
        // The piece's pos fills both position slots, with no prefix shift. The sequence number is
        // 1-based, so index 0 becomes 1. The translated word count is 0 when chapter is null.
        return TTSAudioLoadService.generateBookTTSBag(
            key,
            counter.element++,
            false,
            info.text,
            0,
            null,
            info.pos,
            info.pos,
            info.originLength,
            wordCount,
            bookType,
            index + 1,
            null,
            null,
            null,
            info.translateMode,
            false,
            chapter?.transWordCount ?: 0
        )
    }

}
