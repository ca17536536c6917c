/*
 * Works out where TTS listening should resume for a book by trying sources in a fixed order. The
 * order is the live TTS player, the saved reading record (with a cached last result), a
 * provisional progress entry, the chapter currently being read, and finally the first filtered
 * chapter. Each step returns as soon as it yields a result. Failed chapter lookups are logged and
 * fall through to later steps. Null comes back when even the final chapter lookup fails or finds
 * nothing.
 */
package com.tencent.calvaza.ds.player

import com.tencent.calvaza.audio.context.AudioPlayService
import com.tencent.calvaza.ds.book.ReadBookService
import com.tencent.calvaza.ds.logger
import com.tencent.calvaza.ds.tts.TTSService
import com.tencent.calvaza.ds.utils.getMillAsSec
import com.tencent.calvaza.lecture.tools.play.TTSPlay
import com.tencent.calvaza.tts.TTSBookPlayer

internal suspend fun getTtsListenHistory(bookId: String): RnTtsListenHistoryResp? {
    // The live-player and saved-record steps run only while TTS is playing this book. Otherwise
    // the code goes straight to provisional progress.
    if (TTSPlay.isPlayTTS(bookId)) {
        val audioService = AudioPlayService.getGlobalContext()?.curAudioPlayer
        val chapter = AudioPlayService.getCurrentAudioItem()?.chapter
        // The live player is used only if it is a TTS player for this same book and has a current
        // chapter. A null parse result falls through to the saved record.
        if (audioService is TTSBookPlayer &&
            audioService.bookId == bookId &&
            chapter != null
        ) {
            ReactNativePlayerService.parseTtsListenHistory(bookId, chapter, audioService)?.let {
                return it
            }
        }

        val record = ReadBookService.getBookRecordProgress(bookId)
        val tts = record?.ttsProgress
        if (record != null && tts != null) {
            with(tts) {
                // Snapshot of the saved progress. The record time is converted from milliseconds
                // to seconds and is 0 when absent.
                val curProgressTts = ReactNativePlayerService.LastTTSRecord(
                    chapterUid, chapterPosInChar,
                    record.time?.time?.getMillAsSec() ?: 0L, translatePos, translateCnt,
                    playTranslation,
                )
                val lastProgressTts = ReactNativePlayerService.lastTTSListenHistory
                // A cache hit needs an equal snapshot and an unchanged current TTS speed, so
                // changing the speed forces a fresh parse.
                if (lastProgressTts != null && lastProgressTts.first == curProgressTts &&
                    TTSService.getTTSSpeed(bookId, null).first?.toInt() == lastProgressTts.second.speed
                ) {
                    return lastProgressTts.second
                }

                logger.info(
                    "ReactNativePlayerService",
                    "getTtsListenHistory: $bookId-$chapterUid " +
                            "time=${record.time?.time}, pos=$chapterPosInChar, $translatePos/$translateCnt",
                )

                // Fetching the chapter may throw. The failure is logged and treated as no chapter,
                // so the later fallbacks still run.
                val chapter = kotlin.runCatching {
                    ReadBookService.getOrSyncChapter(bookId, chapterUid)
                }.onFailure {
                    logger.warn("ReactNativePlayerService", "getTtsListenHistory: get chapter failed $bookId-$chapterUid", it)
                }.getOrNull()

                if (chapter != null) {
                    return ReactNativePlayerService.parseTtsListenHistory(bookId, chapter, curProgressTts).also {
                        // Stores the snapshot with its result, which may be null, for the next
                        // call to compare against.
                        ReactNativePlayerService.lastTTSListenHistory = curProgressTts to it
                    }
                }
            }
        }
    }

    // The provisional entry holds a chapter id and a position. It is used only when that chapter
    // exists locally and is playable.
    ReactNativePlayerService.provisionalProgressMap[bookId]?.let { pair ->
        val (c, p) = pair
        val chapter = ReadBookService.getChapter(bookId, c)
        if (chapter != null && ReadBookService.isPlayable(chapter)) {
            logger.info("ReactNativePlayerService", "getTtsListenHistory: use provisional $pair")
            return ReactNativePlayerService.parseTtsListenHistory(bookId, chapter, p, 0)
        }
    }

    // Otherwise reuse the chapter currently in progress, if there is one.
    ReactNativePlayerService.getReadChapterInProgress(bookId)?.let {
        return it
    }

    // 兜底：取过滤后章节列表的第一章
    val chapter = kotlin.runCatching {
        ReadBookService.getChapterListAfterFilter(bookId).firstOrNull()
    }.onFailure {
        // An exception or an empty list ends the lookup with null.
        logger.warn("ReactNativePlayerService", "getTtsListenHistory: no local chapter and sync failed", it)
    }.getOrNull() ?: return null

    return ReactNativePlayerService.parseTtsListenHistory(bookId, chapter, 0, 0)
}
