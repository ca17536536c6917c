package com.tencent.calvaza.ds.player

import com.tencent.calvaza.audio.context.AudioPlayService
import com.tencent.calvaza.audio.player.AudioPlayUi
import com.tencent.calvaza.ds.album.TTSVoice
import com.tencent.calvaza.ds.album.isCosSource
import com.tencent.calvaza.ds.album.isWrSource
import com.tencent.calvaza.ds.book.ChapterInfo
import com.tencent.calvaza.ds.book.ReadBookService
import com.tencent.calvaza.ds.cache.ReusedTaskCache
import com.tencent.calvaza.ds.json.KotlinxSerializer
import com.tencent.calvaza.ds.logger
import com.tencent.calvaza.ds.mp.MpService
import com.tencent.calvaza.ds.tts.TTSService
import com.tencent.calvaza.ds.tts.defVoices
import com.tencent.calvaza.ds.tts.getDefVoice
import com.tencent.calvaza.kvDomain.customize.progress.ProgressInfo
import com.tencent.calvaza.model.domain.Chapter
import com.tencent.calvaza.storage.BookStorage
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.encodeToJsonElement
import kotlinx.serialization.json.jsonObject
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicReference

object ReactNativePlayerService : AudioPlayUi {
    private const val TAG: String = "ReactNativePlayerService"

    @Volatile
    private var lastTTSListenHistory: Pair<LastTTSRecord, RnTtsListenHistoryResp>? = null

    private val lastCommandRef = AtomicReference<Pair<RnPlayerCommandType, Long>?>(null)

    private val speedSettingFlow = MutableStateFlow<SpeedSettingData?>(null)

    private val provisionalProgressMap = ConcurrentHashMap<String, Pair<Int, Int>>()

    /**
     * Handlers are filled in by register while the object initialises, before any command can be
     * dispatched.
     */
    private val commands : Map<RnPlayerCommandType, suspend (RnPlayerCommand) -> Unit> =
        HashMap<RnPlayerCommandType, suspend (RnPlayerCommand) -> Unit>().also {
            register(it)
        }

    @Volatile
    private var curAudioId: String = ""

    private val getTtsListenHistoryTaskCache = ReusedTaskCache<String, RnTtsListenHistoryResp>("getTtsListenHistoryTaskCache")

    private fun defaultTtsVoices(): List<JsonObject> = defVoices.map {
        KotlinxSerializer.defaultJson.encodeToJsonElement(it).jsonObject
    }

    /**
     * Voice precedence is the book's own voice (not for mp), then the global voice, then the first
     * voice in the pool. If that first voice is invalid, its failModel match is used, and then a
     * default voice of the same gender. An empty pool yields defVoices[0].
     */
    private suspend fun getChooseVoice(bookId: String, isMp: Boolean, voices: List<TTSVoice>): TTSVoice {
        if (!isMp) {
            val bookVoice = TTSService.getBookTTSVoice(bookId)
            if (bookVoice != null) {
                return getCurrentVoice(bookVoice, voices)
            }
        }
        val globalVoice = TTSService.getGlobalTTSVoice()
        return if (globalVoice == null) {
            val fstVoice = voices.firstOrNull()
                ?: return defVoices[0] // 池子都没有
            if (isVoiceValid(fstVoice)) {
                fstVoice
            } else {
                voices.find { it.model == fstVoice.failModel }
                    ?: getDefVoice(fstVoice.male)
            }
        } else {
            getCurrentVoice(globalVoice, voices)
        }
    }

    /**
     * The live iterator wins only when it plays this same book and has a review id. An empty cover
     * reviewId is reported as null.
     */
    private suspend fun getCurrentPlayingOrFirstMpReviewId(bookId: String): String? {
        val curAudioIterator = AudioPlayService.globalContext?.curAudioIter
        if (curAudioIterator is MpTtsIterator && curAudioIterator.bookId == bookId) {
            curAudioIterator.curReviewId?.let {
                return it
            }
        }
        return MpService.getFirstChapterReviewId(bookId)
            ?: MpService.getLocalCover(bookId).reviewId.takeIf { it.isNotEmpty() }
    }

    /**
     * Fallback chain: exact model, then failModel (only for cos or wr sources), then same gender,
     * then the first entry. first() throws if ttsVoices is empty, so callers must pass a non-empty
     * list.
     */
    private fun getCurrentVoice(currentVoice: TTSVoice, ttsVoices: List<TTSVoice>): TTSVoice {
        return ttsVoices.find { it.model == currentVoice.model } ?: run {
            if ((currentVoice.isCosSource() || currentVoice.isWrSource())) {
                ttsVoices.find { it.model == currentVoice.failModel }
            } else {
                null
            }
        } ?: ttsVoices.find { it.male == currentVoice.male } ?: ttsVoices.first()
    }

    /**
     * first() throws NoSuchElementException when the filtered chapter list is empty.
     */
    private suspend fun getFirstChapterInfo(bookId: String): ChapterInfo {
        val chapter = ReadBookService.getChapterListAfterFilter(bookId).first()
        return ReadBookService.getAsInfo(chapter)
    }

    /**
     * Returns null when there is no read record or fetching the chapter throws. block runs only
     * with a resolved chapter.
     */
    private suspend inline fun <T> getReadChapter(
        bookId: String,
        block: (pRecord: ProgressInfo, chapter: Chapter) -> T,
    ): T? {
        val record = ReadBookService.getBookReadRecord(bookId) ?: return null
        logger.info(TAG, "getReadChapter: use read $bookId, c=${record.chapterUid}, pos=${record.chapterOffset}")
        val readChapter = try {
            ReadBookService.getOrSyncChapter(bookId, record.chapterUid)
        } catch (e: Throwable) {
            logger.warn(TAG, "getReadChapter: get chapter failed", e)
            return null
        }
        return block(record, readChapter)
    }

    private suspend fun getReadChapterInProgress(bookId: String): RnTtsListenHistoryResp? {
        val record = ReadBookService.getBookReadRecord(bookId) ?: return null
        logger.info(TAG, "getReadChapter: use read $bookId, c=${record.chapterUid}, pos=${record.chapterOffset}")
        val chapter = try {
            ReadBookService.getOrSyncChapter(bookId, record.chapterUid)
        } catch (e: Throwable) {
            logger.warn(TAG, "getReadChapter: get chapter failed", e)
            return null
        }
        logger.debug(TAG, "getReadChapterInProgress: $bookId ${chapter.chapterUid} ${record.chapterOffset}")
        // map the html offset of the read record to a text offset when the chapter is stored locally
        val pos = BookStorage.getChapter(bookId, chapter.chapterUid)?.let { Chapter ->
            Chapter.html2txt(record.chapterOffset)
        } ?: record.chapterOffset
        return parseTtsListenHistory(
            bookId,
            chapter,
            pos,
            0L,
        )
    }

    /**
     * Chooses the word count and language flag for a chapter. A null playTranslation keeps the
     * chapter's own language, false forces non-Chinese, and true prefers the translated count. For
     * example, wordCnt=1000, transWordCnt=0, true gives (1000, true), because a zero translated
     * count falls back to the original.
     */
    private fun getWordCntAndCheckIsChinese(
        wordCnt: Int,
        transWordCnt: Int,
        isChapterOriginChinese: Boolean,
        playTranslation: Boolean?,
    ): Pair<Int, Boolean> {
        return when (playTranslation) {
            null -> wordCnt to isChapterOriginChinese
            false -> wordCnt to false
            true -> (if (transWordCnt > 0) transWordCnt else wordCnt) to true
        }
    }
}
