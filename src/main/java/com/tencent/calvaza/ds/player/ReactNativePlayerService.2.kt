package com.tencent.calvaza.ds.player

import androidx.compose.runtime.internal.StabilityInferred
import com.tencent.calvaza.accountservice.model.AccountSettingManager
import com.tencent.calvaza.audio.context.AudioPlayService
import com.tencent.calvaza.audio.player.AudioPlayUi
import com.tencent.calvaza.ds.album.AlbumService
import com.tencent.calvaza.ds.album.PlayListType
import com.tencent.calvaza.ds.dispatcher
import com.tencent.calvaza.ds.logger
import com.tencent.calvaza.ds.loginStatusScope
import com.tencent.calvaza.ds.mp.MpListType
import com.tencent.calvaza.ds.tts.TTSService
import com.tencent.calvaza.ds.utils.getMillAsSec
import com.tencent.calvaza.lecture.audio.TTSAudioIterator
import com.tencent.calvaza.model.domain.Chapter
import com.tencent.calvaza.tts.TTSBookPlayer
import com.tencent.calvaza.tts.TTSSetting
import com.tencent.calvaza.tts.view.TTSSettingView
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

@StabilityInferred(parameters = 0)
object ReactNativePlayerService : AudioPlayUi {
    
        
        /**
         * Keyed by bookId, as cancelBookProvisionalProgress removes entries by book id.
         */
        internal val provisionalProgressMap = ConcurrentHashMap<String, Pair<Int, Int>>()



        internal suspend fun innerSetSpeed(
            type: PlayListType, playListId: String?,
            bookId: String?, mpListType: MpListType?, speed: Float
        ) {
            logger.debug("ReactNativePlayerService", "innerSetSpeed: type=$type, $speed, $playListId, $bookId, $mpListType")

            // A null result means no per-album speed applies, including a null playListId, so the
            // account-wide speed is the one compared below.
            val album = when (type) {
                PlayListType.album -> playListId?.let { AlbumService.getSpecificSpeed(it) }
                PlayListType.tts, PlayListType.mp, PlayListType.mpList -> {
                    // tts
                    val ttsSpeedDescBySpeed = TTSSettingView.geSpeedDescBySpeed(speed, false)
                    val (ttsSpeed, isBook) = TTSService.getTTSSpeed(bookId, mpListType)
                    val ettsSpeed = ttsSpeedDescBySpeed.ttsWordPerSecond
                    // Compared in words per second after mapping through the speed table, so two
                    // float speeds that map to the same entry change nothing.
                    if (ettsSpeed != ttsSpeed) {
                        // isBook means the target already has its own speed, so that entry is
                        // updated; otherwise the shared speed (null, null) is written.
                        if (isBook) {
                            TTSService.setTTSSpeed(bookId, mpListType, ettsSpeed)
                        } else {
                            TTSService.setTTSSpeed(null, null, ettsSpeed)
                        }
                        onPlayerSpeedChanged(type, playListId, bookId, mpListType, speed)

                        val ctx = AudioPlayService.getGlobalContext()
                        val curAudioIter = ctx?.curAudioIter
                        val bookIdFromCtx = when (type) {
                            PlayListType.mp, PlayListType.mpList -> (curAudioIter as? MpTtsIterator)?.bookId
                            else -> (curAudioIter as? TTSAudioIterator)?.book?.bookId
                        }

                        val mpListTypeFromCtx = when (type) {
                            PlayListType.mpList -> (curAudioIter as? MpTtsIterator)?.mpListType
                            else -> null
                        }

                        logger.debug("ReactNativePlayerService", "innerSetSpeed: tts playing $bookIdFromCtx $mpListTypeFromCtx")
                        // No TTS book is loaded in the global context, so only the stored speed
                        // changes.
                        if (bookIdFromCtx.isNullOrEmpty()) {
                            return
                        }
                        // If a different book or list is playing, change its player only when
                        // neither side has its own book speed. A per-book speed on either side
                        // leaves the playing voice alone.
                        if (bookIdFromCtx != bookId || mpListTypeFromCtx != mpListType) {
                            if (isBook) {
                                return
                            }
                            val (temp, isBook) = TTSService.getTTSSpeed(bookIdFromCtx, mpListTypeFromCtx)
                            if (isBook) {
                                return
                            }
                        }

                        // The player update runs on the main dispatcher; this function returns
                        // without waiting for it.
                        loginStatusScope.launch(dispatcher.main) {
                            innerSetSpeedAction(ettsSpeed, bookIdFromCtx, mpListTypeFromCtx)
                        }
                        return
                    } else {
                        // no need to change
                        return
                    }
                }
                else -> return
            }

            if (album != speed) {
                if (album == null) {
                    if (speed == AccountSettingManager.instance.audioPlaySpeed) {
                        // no need to change
                        return
                    }
                    AccountSettingManager.instance.audioPlaySpeed = speed
                } else {
                    AlbumService.setSpecificSpeed(playListId, speed)
                }

                // Live playback is updated only for album audio; if TTS is playing, only the
                // stored speed changes.
                if (AudioPlayService.isGlobalPlaying() && !TTSSetting.getInstance().isPlaying) {
                    val curAlbumId = AudioPlayService.getCurrentAudioItem()?.albumId
                    logger.debug("ReactNativePlayerService", "innerSetSpeed: album=$playListId, cur=$curAlbumId, $album")
                    if (curAlbumId == playListId) {
                        // [cur] -> [cur]
                        AudioPlayService.getCurAudioPlayer()?.setSpeed(speed)
                        AudioPlayService.getGlobalContext().updateNotification(AudioPlayService.isGlobalPlayingNotPaused())
                        onPlayerSpeedChanged(type, playListId, bookId, null, speed)
                    } else {
                        // [cur] -> [cur, something]
                        val curAudioSpeed =
                            curAlbumId?.let { AlbumService.getSpecificSpeed(it) }
                        // The playing album follows the new speed only when both it and the target
                        // use the account-wide speed, not their own album speeds.
                        if (curAudioSpeed == null && album == null) {
                            AudioPlayService.getCurAudioPlayer()?.setSpeed(speed)
                        }
                        AudioPlayService.getGlobalContext().updateNotification(AudioPlayService.isGlobalPlayingNotPaused())
                        onPlayerSpeedChanged(type, playListId, bookId, null, speed)
                    }
                } else {
                    // [None] -> [cur]
                    onPlayerSpeedChanged(type, playListId, bookId, null, speed)
                }
            }
        }

        private fun onPlayerSpeedChanged(type: PlayListType, playListId: String?,
                                         bookId: String?, mpListType: MpListType?, speed: Float) {
            logger.info("ReactNativePlayerService", "onPlayerSpeedChanged: $type-$playListId, $bookId, $mpListType, $speed")
            // Fire-and-forget; callers are not blocked on listeners.
            loginStatusScope.launch { onPlayerSpeedChangedAction() }
        }

        private suspend fun parseTtsListenHistory(
            bookId: String, chapter: Chapter,
            player: TTSBookPlayer,
        ): RnTtsListenHistoryResp? {
            val duration = player.duration
            // A duration below 1 ms would divide by zero in the percentage below.
            if (duration < 1) return null
            val el = player.elapsed

            val ttsWordPerSecond = TTSService.getTTSSpeed(bookId, null).first

            val isChineseBook = !isNotChinese(chapter)
            val (wordCnt, isInOriChapter) = getWordCntAndCheckIsChinese(
                chapter.wordCount, chapter.transWordCount, isChineseBook, player.playTranslation
            )

            // Progress is a percentage, e.g. elapsed 30000 of duration 120000 gives 25.0.
            return RnTtsListenHistoryResp(
                chapter.chapterUid,
                el * 100.0 / duration,
                getMillAsSec(duration),
                getMillAsSec(System.currentTimeMillis()),
                player.chapterPos,
                wordCnt,
                isInOriChapter,
                player.playTranslation,
                ttsWordPerSecond
            )
        }

        internal suspend fun updateWaveFilter() {
            val ctx = AudioPlayService.getGlobalContext()
            if (ctx == null) {
                logger.info("ReactNativePlayerService", "updateWaveFilter: no context")
                return
            }

            // A failure here is logged and swallowed, so callers never see it.
            try {
                ctx.waveFilter()
            } catch (e: Throwable) {
                logger.warn("ReactNativePlayerService", "updateWaveFilter: failed", e)
            }
        }

        fun blockingSetGlobalButtonShow(open: Boolean) {
            // runBlocking holds the calling thread until the action finishes, using the
            // login-status scope's context.
            runBlocking(loginStatusScope.coroutineContext) {
                blockingSetGlobalButtonShowAction(open)
            }
        }

        fun cancelBookProvisionalProgress(bookId: String) {
            logger.debug("ReactNativePlayerService", "cancelBookProvisionalProgress: $bookId")
            provisionalProgressMap.remove(bookId)
        }

}
