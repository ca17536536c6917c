package com.tencent.calvaza.ds.player

import com.tencent.calvaza.accountservice.model.AccountSettingManager
import com.tencent.calvaza.audio.context.AudioPlayService
import com.tencent.calvaza.audio.player.AudioPlayUi
import com.tencent.calvaza.ds.album.AlbumService
import com.tencent.calvaza.ds.audio.AudioService
import com.tencent.calvaza.ds.book.ReadBookService
import com.tencent.calvaza.ds.cache.ReusedTaskCache
import com.tencent.calvaza.ds.error.DataSourceException
import com.tencent.calvaza.ds.logger
import com.tencent.calvaza.ds.loginStatusScope
import com.tencent.calvaza.ds.mp.MpListType
import com.tencent.calvaza.ds.tts.MpContentLoader
import com.tencent.calvaza.ds.tts.MpTTSAudioKey
import com.tencent.calvaza.ds.tts.TTSService
import com.tencent.calvaza.ds.tts.TtsAutoCloseManager
import com.tencent.calvaza.kvDomain.generate.KVPlayRecord
import com.tencent.calvaza.lecture.tools.play.TTSPlay
import com.tencent.calvaza.storage.ChapterIndexInterface
import com.tencent.calvaza.tts.TTSBookPlayer
import com.tencent.calvaza.tts.model.worldToTime
import com.tencent.calvaza.tts.view.TTSSettingView

object ReactNativePlayerService : AudioPlayUi {
    private const val TAG = "ReactNativePlayerService"

    // 保证只会发一个离线 tts 试听列表的请求
    private val getTtsListenHistoryTaskCache = ReusedTaskCache<String, RnTtsListenHistoryResp?>(
        "getTtsListenHistoryTaskCache"
    )

    suspend fun getLastPlayItemWithProgress(): PlayItemWithProgress? {
        // 优先使用最近一次的本地播放记录，没有时再用 AudioGlobalButtonData。
        AudioService.getLastRecordProgress()?.let {
            // A track takes precedence over a chapter, and a chapter over a review.
            it.second.trackId?.let { trackId ->
                return TrackPlayItemWithProgress(
                    TrackPlayItem(
                        it.first, trackId
                    ),
                    AudioPlayProgress(it.second.elapsed, it.second.duration)
                )
            }

            it.second.chapterUid?.let { chapterUid ->
                val history = getTtsListenHistory(it.first)
                return ChapterPlayItemWithProgress(
                    ChapterPlayItem(it.first, chapterUid),
                    TTSPlayProgress(
                        history?.chapterPos ?: it.second.chapterPos,
                        it.second.wordCount,
                        history?.isChinese
                            ?: !ReadBookService.getChapter(
                                it.first,
                                chapterUid
                            ).isNotChinese()
                    )
                )
            }

            val reviewId = it.second.reviewId ?: return null
            val progress = TTSPlayProgress(it.second.chapterPos, it.second.wordCount, true)
            // Without an mp list type, the record's key serves as the book id. With one, the
            // record must carry its own bookId, or null is returned.
            val playItem = if (it.second.mpListType == null) {
                ReviewPlayItem(it.first, reviewId, null)
            } else {
                val bookId = it.second.bookId ?: return null
                ReviewPlayItem(bookId, reviewId, it.second.mpListType)
            }
            return ReviewPlayItemWithProgress(playItem, progress)
        }

        val accountSettingManager = AccountSettingManager.getInstance()
        accountSettingManager.audioGlobalButtonData?.let {
            return when {
                // The album branch needs both a track id and a stored track record.
                it.albumId.isNotEmpty() -> {
                    if (it.trackId.isEmpty()) {
                        return null
                    }
                    AlbumService.getTrackRecord(it.trackId)?.let { record ->
                        TrackPlayItemWithProgress(
                            TrackPlayItem(it.albumId, it.trackId),
                            AudioPlayProgress(record.elapsed, record.duration)
                        )
                    } ?: return null
                }
                it.bookId.isEmpty() -> return null
                it.isMp -> {
                    if (it.reviewId.isEmpty()) {
                        return null
                    }
                    KVPlayRecord(it.bookId, it.reviewId).let { kvPlayRecord ->
                        if (kvPlayRecord.contentLength <= 0) {
                            null
                        } else {
                            ReviewPlayItemWithProgress(
                                ReviewPlayItem(
                                    it.bookId,
                                    it.reviewId,
                                    null
                                ),
                                TTSPlayProgress(
                                    kvPlayRecord.posInChar,
                                    kvPlayRecord.contentLength,
                                    true
                                )
                            )
                        }
                    }
                }
                else -> ReactNativePlayerService.getTtsListenHistory(it.bookId)?.let { history ->
                    // 有专辑播，走不到这
                    ChapterPlayItemWithProgress(
                        ChapterPlayItem(
                            it.bookId,
                            history.chapterUid
                        ),
                        TTSPlayProgress(
                            history.chapterPos,
                            history.wordCount,
                            history.isChinese
                        )
                    )
                }
            } ?: return null
        }
        return null
    }

    suspend fun getMpListenHistory(
        bookId: String, reviewId: String?, mpListType: MpListType?
    ): RnMpListenHistoryResp? {
        // An empty reviewId is treated like a missing one. If neither the player nor the book
        // yields a review, the call fails with 10007.
        val realReviewId = reviewId?.takeIf { it.isNotEmpty() } ?: getCurrentPlayingOrFirstMpReviewId(bookId) ?: throw DataSourceException(
            10007,
            "no mp review in this book $bookId"
        )

        val reviewPlayRecord = KVPlayRecord(bookId, realReviewId)
        logger.debug(
            TAG,
            "getMpListenHistory: $bookId-${reviewId} ${reviewPlayRecord.posInChar} / ${reviewPlayRecord.contentLength}"
        )
        val speed = TTSService.getTTSSpeed(bookId, mpListType).first

        // KV 里没有有效进度时，回退到本地的播放记录
        val localLastListenRecord = if (reviewPlayRecord.progress == 0f || reviewPlayRecord.posInChar == -1) {
            AudioService.getRecordProgress(bookId)
        } else {
            null
        }

        // The local record only counts if it belongs to the same review and has a positive word
        // count. The word count gives the duration used as the divisor below.
        if (localLastListenRecord != null && localLastListenRecord.reviewId == realReviewId && localLastListenRecord.wordCount > 0) {
            val time = worldToTime(localLastListenRecord.chapterPos, speed, isEnglish = false)
            val duration = worldToTime(localLastListenRecord.wordCount, speed, isEnglish = false)
            return RnMpListenHistoryResp(
                reviewId = realReviewId,
                progress = (time * 100 / duration).toInt(),
                elapsed = duration / 1000,
                chapterUid = 0L,
                chapterPos = localLastListenRecord.chapterPos
            )
        }

        // A posInChar of -1 or 0 counts as not started.
        val elapsed = if (reviewPlayRecord.posInChar <= 0) {
            0L
        } else {
            worldToTime(reviewPlayRecord.posInChar, speed, isEnglish = false)
        }
        val duration = if (reviewPlayRecord.contentLength > 0) {
            worldToTime(reviewPlayRecord.contentLength, speed, isEnglish = false)
        } else {
            // Without a content length, a total is derived by dividing elapsed by the stored
            // progress, e.g. 30000 / 0.25 = 120000. Either value at zero would give no usable
            // total, so the result stays 0.
            if (reviewPlayRecord.progress <= 0 || elapsed == 0L) 0L else (elapsed / reviewPlayRecord.progress).toLong()
        }
        if (duration > 0) {
            val elapsedInSeconds = elapsed / 1000
            val durationInSeconds = duration / 1000
            TtsAutoCloseManager.updateRecordHistory(bookId, elapsedInSeconds, durationInSeconds)
            return RnMpListenHistoryResp(
                reviewId = realReviewId,
                progress = (elapsed.toDouble() / duration * 100).toInt(),
                elapsed = durationInSeconds,
                chapterUid = 0L,
                chapterPos = reviewPlayRecord.posInChar
            )
        }

        // This is the last resort, reached only when no duration could be derived. It loads the
        // content, so it costs more than the branches above, and it always reports progress 0.
        val loader = MpContentLoader(MpTTSAudioKey(bookId, realReviewId))

        // 没有可用的时长时，按正文字数估算
        val duration2 =
            loader.loadTtsContent().sumOf { it.text.length }.let { wordCnt ->
                worldToTime(wordCnt, speed, isEnglish = false)
            }
        val duration2Second = duration2 / 1000
        TtsAutoCloseManager.updateRecordHistory(bookId, elapsed, duration2Second)
        return RnMpListenHistoryResp(realReviewId, 0, duration2Second, 0L, 0)
    }

    fun getTtsDuration(
        wordCnt: Int,
        transWordCnt: Int,
        isChapterOriginChinese: Boolean,
        speed: Int,
        playTranslation: Boolean?
    ): Long {
        val (realWordCnt, isChinese) = getWordCntAndCheckIsChinese(
            wordCnt, transWordCnt, isChapterOriginChinese, playTranslation
        )
        return worldToTime(
            realWordCnt,
            speed,
            isEnglish = !isChinese
        )
    }

    fun getTtsElapsed(
        pos: Int,
        wordCnt: Int,
        transWordCnt: Int,
        isChapterOriginChinese: Boolean,
        speed: Int,
        playTranslation: Boolean?
    ): Long {
        return when (playTranslation) {
            // A null playTranslation means no translation is involved, so the whole position
            // counts, and the language follows the chapter's original.
            null -> worldToTime(pos, speed, isEnglish = !isChapterOriginChinese)
            else -> {
                val realTransWordCnt = if (transWordCnt > 0) transWordCnt else wordCnt

                if (realTransWordCnt == wordCnt) {
                    // When no separate translation count exists, or both counts are equal, the
                    // position runs over both texts alike, so half of it belongs to the track
                    // being timed. Both counts at zero also land here, so the division below never
                    // divides by zero.
                    worldToTime(pos / 2, speed, isEnglish = !playTranslation)
                } else {
                    // The position is split in proportion to the two word counts. For example, pos
                    // 300 with wordCnt 200 and transWordCnt 100 gives 300*100/300 = 100 when
                    // playing the translation, and 300*200/300 = 200 otherwise.
                    worldToTime(
                        (if (playTranslation) pos * transWordCnt else pos * wordCnt) / (transWordCnt + wordCnt),
                        speed,
                        isEnglish = !playTranslation
                    )
                }
            }
        }
    }

    suspend fun getTtsListenHistory(bookId: String): RnTtsListenHistoryResp? {
        return getTtsListenHistoryTaskCache.execute(
            bookId, loginStatusScope, ttsListenHistoryRequest(bookId)
        )
    }

    /**
     * This returns the chapterUid and the position mapped through txt2html. It is null unless TTS
     * is playing this book, the current item is this chapter, and the player is a TTSBookPlayer.
     */
    fun getTtsPlayingPos(bookId: String, chapterIndex: ChapterIndexInterface?): Pair<Int, Int>? {
        chapterIndex ?: return null
        if (!TTSPlay.isPlayTTS(bookId)) {
            return null
        }
        val audioReference = AudioPlayService.getCurrentAudioItem() ?: return null
        val ttsAudioReference =
            audioReference.chapter ?: return null
        if (ttsAudioReference.chapterUid != chapterIndex.id) {
            return null
        }
        val curPlayer = AudioPlayService.getGlobalContext()?.curAudioPlayer ?: return null
        if (curPlayer is TTSBookPlayer) {
            return Pair(
                ttsAudioReference.chapterUid,
                chapterIndex.txt2html(curPlayer.chapterPos)
            )
        } else {
            return null
        }
    }

    // 将 TTS 语速转换成通用的倍速
    val Int.ttsSpeedAsCommonSpeed: Double
        get() = TTSSettingView.geSpeedDescBySpeed(this, true).lectureSpeed
}
