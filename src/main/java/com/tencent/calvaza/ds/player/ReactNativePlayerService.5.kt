package com.tencent.calvaza.ds.player

import com.tencent.calvaza.accountservice.model.AccountSettingManager
import com.tencent.calvaza.audio.context.AudioPlayService
import com.tencent.calvaza.audio.player.AudioPlayState
import com.tencent.calvaza.audio.player.AudioPlayUi
import com.tencent.calvaza.ds.album.PlayListType
import com.tencent.calvaza.ds.audio.AudioService
import com.tencent.calvaza.ds.getLogger
import com.tencent.calvaza.ds.mp.MpListType
import com.tencent.calvaza.ds.mp.MpService
import com.tencent.calvaza.ds.mp.getTextLength
import com.tencent.calvaza.ds.tts.TTSService
import com.tencent.calvaza.ds.utils.getMillAsSec
import com.tencent.calvaza.lecture.audio.TTSAudioIterator
import com.tencent.calvaza.tts.TTSBookPlayer
import com.tencent.calvaza.tts.TTSPlayer
import com.tencent.calvaza.tts.TTSSetting
import com.tencent.calvaza.tts.model.worldToTime

/**
 * Builds the playback snapshot reported to the React Native side. Every path returns a result, and
 * the high-quality and skip-interlude flags are always filled in.
 */
object ReactNativePlayerService : AudioPlayUi {

    /**
     * Blocking lookup. The TTS speed is converted to the shared speed scale that the front end
     * uses for all audio types.
     */
    fun getBookTTSSpeed(bookId: String?, mpListType: MpListType?): Double {
        val speed = TTSService.blockingGetTTSSpeed(bookId, mpListType).first
        return getTtsSpeedAsCommonSpeed(speed)
    }

    /**
     * When isForceStop is true the status is reported as stop whatever state the player is in, so
     * the branches below clear their ids as they do for a real stop.
     */
    suspend fun getCurrentPlayStatus(isForceStop: Boolean): RnGetPlayStatusResult {
        val highEffect = AudioService.isWaveFilterOpen
        val skipInterlude = AudioService.isSkipOpen
        val context = AudioPlayService.globalContext
        if (context == null) {
            getLogger().info("ReactNativePlayerService", "getCurrentPlayStatus: no context")
            // Only this empty result sets showLyric. The other empty results leave it at its
            // default.
            return RnGetPlayStatusResult(
                speakId = null,
                playType = null,
                status = RnPlayerStatus.stop,
                bookId = null,
                trackId = null,
                chapterUid = null,
                mpId = null,
                highEffect = highEffect,
                skipInterlude = skipInterlude,
                showLyric = AccountSettingManager.getInstance().showAlbumLyric
            )
        }
        val item = context.curAudioItem
        if (item == null) {
            getLogger().info("ReactNativePlayerService", "getCurrentPlayStatus: no current audio item")
            return RnGetPlayStatusResult(
                speakId = null,
                playType = null,
                status = RnPlayerStatus.stop,
                bookId = null,
                trackId = null,
                chapterUid = null,
                mpId = null,
                highEffect = highEffect,
                skipInterlude = skipInterlude,
            )
        }
        val player = context.curAudioPlayer
        // Only the album branch uses this value. The MP branch declares its own dur from the text
        // length.
        val dur = item.duration.getMillAsSec()
        val bookId = item.bookId
        val iter = context.curAudioIter
        val isGeneration = context.isGenerationPlayAction
        val status = when {
            isForceStop -> RnPlayerStatus.stop
            else -> when (context.getPlayState(item.audioId)) {
                AudioPlayState.Playing -> RnPlayerStatus.playing
                AudioPlayState.Paused -> RnPlayerStatus.pause
                AudioPlayState.Loading -> RnPlayerStatus.loading
                else -> RnPlayerStatus.stop
            }
        }
        // A stop during a generation play action is reported as a bare stop with no ids, so the
        // current item is not exposed.
        if (status == RnPlayerStatus.stop && isGeneration) {
            getLogger().info("ReactNativePlayerService", "getCurrentPlayStatus: is generating")
            return RnGetPlayStatusResult(
                speakId = null,
                playType = null,
                status = RnPlayerStatus.stop,
                bookId = null,
                trackId = null,
                chapterUid = null,
                mpId = null,
                highEffect = highEffect,
                skipInterlude = skipInterlude,
            )
        }
        var position = context.getAudioElapsed(item.audioId).getMillAsSec()
        val chapter = item.chapter
        val trackId: String?
        val albumId: String?
        val reviewId = if (iter is TTSAudioIterator && chapter != null) null else item.reviewId
        when {
            iter is TTSAudioIterator && chapter != null -> {
                // Falls back to -1 when the player is not a TTSPlayer. The same -1 is sent as
                // paragraphIndex on stop.
                val pos = (player as? TTSPlayer)?.chapterPos ?: -1
                val speed = TTSService.getTTSSpeed(bookId, null).first
                val isChinese = !isNotChinese(chapter)
                // The player's own duration is used only when it is positive. Otherwise the
                // duration is estimated from the chapter word counts at the current speed and
                // language, including translation words when translation plays.
                val dur0 = (player as? TTSBookPlayer)?.let {
                    val duration = it.duration
                    if (duration > 0) {
                        duration.toLong()
                    } else {
                        null
                    }
                } ?: getTtsDuration(chapter.wordCount, chapter.transWordCount, isChinese, speed, iter.playTranslation)
                val duration = dur0.getMillAsSec()
                // A zero duration is only logged. The result below raises duration to at least the
                // position, so a 0 s duration at 30 s elapsed is reported as 30 s.
                if (duration == 0L) {
                    getLogger().warn("ReactNativePlayerService", "getCurrentPlayStatus: wrong dur")
                }
                val voiceModel = TTSSetting.getInstance().ttsVoice.model
                getLogger().debug(
                    "ReactNativePlayerService",
                    "getCurrentPlayStatus: $bookId-${iter.chapter?.chapterUid} $position/$duration ${player?.javaClass?.simpleName}"
                )

                return RnGetPlayStatusResult(
                    // 音频类型
                    playType = PlayListType.tts,
                    //音色id
                    speakId = voiceModel,

                    // status
                    //高音质
                    highEffect = highEffect,
                    //跳过片头片尾
                    skipInterlude = skipInterlude,
                    //状态
                    status = status,

                    //tts书籍
                    bookId = bookId,
                    trackId = null,
                    //tts章节信息
                    chapterUid = if (status == RnPlayerStatus.stop) null else chapter.chapterUid,
                    mpId = null,

                    // 当前进度
                    position = position,
                    //当前音频长度
                    duration = duration.coerceAtLeast(position),
                    //给前端对应的速度
                    speed = getTtsSpeedAsCommonSpeed(speed),
                    //当前播放的段落
                    paragraphIndex = if (status == RnPlayerStatus.stop) -1 else pos,

                    //是否播放翻译
                    isPlayTranslation = iter.playTranslation,

                    currentTime = position,
                    totalTime = position.coerceAtLeast(duration),
                )
            }

            iter is MpTtsIterator && reviewId != null -> {
                val pos = (player as? TTSPlayer)?.chapterPos ?: -1
                val speed = TTSService.getTTSSpeed(iter.bookId, iter.mpListType).first
                // A positive contentLength is preferred. Otherwise the MP text length is used, and
                // 0 if that is unavailable, which gives a zero duration before it is raised to the
                // position.
                val total = if (item.contentLength > 0) item.contentLength else {
                    MpService.getMpTexts(reviewId)?.getTextLength()
                } ?: 0
                val dur = total.worldToTime(speed, false).getMillAsSec()
                val voiceModel = TTSSetting.getInstance().ttsVoice.model
                // The position comes from the paragraph position only while playing with a valid
                // pos. In every other case the elapsed time from the context is kept.
                if (status == RnPlayerStatus.playing && pos > -1) {
                    position = pos.worldToTime(speed, isNotChinese(chapter)).getMillAsSec()
                }


                // A null list type means a single MP item. Any list type reports it as an MP list.
                val mpAudioType = when (iter.mpListType) {
                    null -> PlayListType.mp
                    else -> PlayListType.mpList
                }

                return RnGetPlayStatusResult(
                    // 音频类型
                    playType = mpAudioType,
                    //音色id
                    speakId = voiceModel,

                    // status
                    //高音质
                    highEffect = highEffect,
                    //跳过片头片尾
                    skipInterlude = skipInterlude,
                    //状态
                    status = status,

                    //tts书籍
                    bookId = bookId,
                    trackId = null,
                    chapterUid = null,
                    //mp id
                    mpId = reviewId,

                    // 当前进度
                    position = position,
                    //当前音频长度
                    duration = dur.coerceAtLeast(position),
                    //给前端对应的速度
                    speed = getTtsSpeedAsCommonSpeed(speed),
                    //当前播放的段落
                    paragraphIndex = if (status == RnPlayerStatus.stop) -1 else pos,

                    mpListType = iter.mpListType,
                    currentTime = position,
                    totalTime = position.coerceAtLeast(dur),
                )
            }

            else -> {
                albumId = item.albumId
                trackId = item.trackId
                // Album metadata is reported only when both ids are present. Otherwise a partial
                // album result is returned with no speakId and speed 1.0.
                if (trackId != null && albumId != null) {
                    return RnGetPlayStatusResult(
                        // 音频类型
                        playType = PlayListType.album,
                        //音色id
                        speakId = albumId,

                        // status
                        //高音质
                        highEffect = highEffect,
                        //跳过片头片尾
                        skipInterlude = skipInterlude,
                        //状态
                        status = status,

                        bookId = bookId,
                        //trackId
                        trackId = if (status == RnPlayerStatus.stop) null else trackId,
                        chapterUid = null,
                        mpId = null,

                        // 当前进度
                        position = position,
                        //当前音频长度
                        duration = dur,
                        //给前端对应的速度
                        speed = getAlbumSpeed(albumId),

                        currentTime = position,
                        totalTime = dur,
                    )
                } else {
                    getLogger().info("ReactNativePlayerService", "getCurrentPlayStatus: failed get trackId $trackId or albumId $albumId")
                    return RnGetPlayStatusResult(
                        speakId = null,
                        // 音频类型
                        playType = PlayListType.album,

                        // status
                        //高音质
                        highEffect = highEffect,
                        //跳过片头片尾
                        skipInterlude = skipInterlude,
                        //状态
                        status = status,
                        bookId = bookId,
                        trackId = null,
                        chapterUid = null,
                        mpId = null,
                        position = position,
                        duration = dur,
                        speed = 1.0,
                    )
                }
            }
        }
    }
}
