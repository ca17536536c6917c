package com.tencent.calvaza.ds.player

import androidx.compose.runtime.internal.StabilityInferred
import com.tencent.calvaza.audio.player.AudioPlayUi
import com.tencent.calvaza.bookservice.model.BookService
import com.tencent.calvaza.ds.album.PlayListType
import com.tencent.calvaza.ds.book.ReadBookService
import com.tencent.calvaza.ds.mp.MpListType
import com.tencent.calvaza.ds.tts.TTSService
import com.tencent.calvaza.ds.tts.TtsAutoCloseManager
import com.tencent.calvaza.ds.utils.getMillAsSec
import com.tencent.calvaza.model.domain.Chapter
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.tts.model.worldToTime

@StabilityInferred(parameters = 0)
object ReactNativePlayerService : AudioPlayUi {

    override val key = 1001

    private suspend fun parseTtsListenHistory(bookId: String, chapter: Chapter,
                                              lastTTSRecord: LastTTSRecord): RnTtsListenHistoryResp {
        val isTranslate = ReadBookService.isChapterTranslated(bookId, chapter.chapterUid)
        // playTranslation stays null for an untranslated chapter, and null never equals the
        // record's Boolean, so such chapters always take the original-position branch below.
        val playTranslation = if (isTranslate == true)
            TTSService.isBookTTSPlayTranslation(WRKotlinService.of<BookService>().getBook(bookId))
        else null
        // 翻译播放设置与记录不一致时，按原文位置重新解析
        if (playTranslation != lastTTSRecord.playTranslation) {
            return parseTtsListenHistory(bookId, chapter, lastTTSRecord.pos, lastTTSRecord.time)
        } else {
            // The length is refetched only when a translated position exists but its count is
            // missing. A record with both at zero ends in the fallback below.
            val transCnt: Int = if (lastTTSRecord.translateCnt < 1 &&
                lastTTSRecord.translatePos > 0
            ) {
                // 记录里没有翻译字数，重新获取章节翻译内容长度
                com.tencent.calvaza.ds.book.BookService.getChapterTranslateContentLength(
                    bookId,
                    chapter.chapterUid
                )?.run { if (playTranslation == true) translateCount else notTranslateCount } ?: 0
            } else lastTTSRecord.translateCnt
            if (transCnt < 1) { // 仍然是0，就按原文位置重新解析
                return parseTtsListenHistory(bookId, chapter, lastTTSRecord.pos, lastTTSRecord.time)
            }
            val speed = TTSService.getTTSSpeed(bookId, null).first

            // transCnt is at least 1 here, so the division is safe. For example, translatePos 300
            // over transCnt 1200 gives 25.0.
            val realPercent = lastTTSRecord.translatePos * 100.0 / transCnt

            val second = worldToTime(transCnt, speed, playTranslation != true)
            return RnTtsListenHistoryResp(
                chapter.chapterUid,
                realPercent,
                second.getMillAsSec(),
                lastTTSRecord.time,
                lastTTSRecord.pos,
                if(playTranslation == true) chapter.transWordCount else chapter.wordCount,
                playTranslation == true,
                playTranslation == true,
                speed
            )
        }
    }

    private data class LastTTSRecord(
        val chapterUid: Int,
        val pos: Int,
        val time: Long,
        val translatePos: Int,
        val translateCnt: Int,
        val playTranslation: Boolean,
    )

    suspend fun parseTtsListenHistory(bookId: String, chapter: Chapter,
                                      pos: Int, lastPlayTimeInSec: Long
                                      ): RnTtsListenHistoryResp {
        val speed = TTSService.getTTSSpeed(bookId, null).first
        val isNonChinese = isNotChinese(chapter)
        val isTranslate = ReadBookService.isChapterTranslated(bookId, chapter.chapterUid)
        val playTranslation = if (isTranslate == true)
            TTSService.isBookTTSPlayTranslation(WRKotlinService.of<BookService>().getBook(bookId))
        else null

        val (textlen, isChineseChapter) =   getWordCntAndCheckIsChinese(chapter.wordCount, chapter.transWordCount,
                !isNonChinese, playTranslation)

        val ttsSec = getTtsDuration(chapter.wordCount, chapter.transWordCount,
                !isNonChinese, speed, playTranslation).getMillAsSec()

        /**
         * This is scaled by 100 before dividing so the result is a percentage. For example, pos
         * 500 with wordCount 2000 gives 25.0.
         */
        val realPercent = pos * 100.0 //可能为0
        val divideCnt = playTranslation?.let
        { //是翻译模式，就除1还是2
            // In translation mode the position spans both texts, e.g. 2000 + 1500 = 3500. Without
            // a translated count, the original count is doubled instead.
            if(chapter.transWordCount > 0) chapter.transWordCount + chapter.wordCount else chapter.wordCount * 2 }
            ?:chapter.wordCount //正常模式
        val dividePercent   = if(divideCnt > 0) (realPercent / divideCnt) else 0.0 //假如是0字，就传0
        /**
         * Elapsed seconds come from the chapter duration times the percentage, e.g. 600 s at 25.0
         * gives 150.
         */
        TtsAutoCloseManager.updateRecordHistory(bookId, (ttsSec * dividePercent / 100).toLong(), ttsSec)
        return RnTtsListenHistoryResp(
            chapter.chapterUid,
            dividePercent,
            ttsSec,
            lastPlayTimeInSec,
            pos,
            textlen,
            isChineseChapter,
            playTranslation,
            speed
        )
    }

    private data class SpeedSettingData (
        val type: PlayListType,
        val playListId: String?,
        val bookId: String?,
        val mpListType: MpListType?,
        val speed: Float,
        val specific: Boolean,
    )
}
