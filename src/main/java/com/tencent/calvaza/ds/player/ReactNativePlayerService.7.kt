package com.tencent.calvaza.ds.player

import android.content.Context
import androidx.compose.runtime.internal.StabilityInferred
import com.tencent.calvaza.account.AccountManager
import com.tencent.calvaza.account.isPayingBenefit
import com.tencent.calvaza.audio.player.AudioPlayUi
import com.tencent.calvaza.ds.album.AlbumService
import com.tencent.calvaza.ds.album.PlayListType
import com.tencent.calvaza.ds.album.TTSVoice
import com.tencent.calvaza.ds.audio.AudioService
import com.tencent.calvaza.ds.book.ReadBookService
import com.tencent.calvaza.ds.loginStatusScope
import com.tencent.calvaza.ds.loginStatusScopeNullable
import com.tencent.calvaza.ds.logger
import com.tencent.calvaza.ds.mp.MpListType
import com.tencent.calvaza.ds.mp.MpService
import com.tencent.calvaza.ds.tts.getDefVoices
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

@StabilityInferred(parameters = 0)
object ReactNativePlayerService : AudioPlayUi {
    private val speedSettingFlow = MutableStateFlow<SpeedSettingData?>(null)

    /**
     * Volatile so that the latest value set by setAudioId is visible to other threads.
     */
    @Volatile
    private var curAudioId = ""

    suspend fun getVoice(
        bookId: String,
        voiceName: String?,
        isMp: Boolean,
        mpListType: MpListType?
    ): TTSVoice? {
        // A voice from the mp list takes priority and is used only when both mpListType and
        // voiceName are given.
        if (mpListType!=null&&voiceName!=null){
            val voice=MpService.getMpListTTSVoices(mpListType)?.firstOrNull { it.model==voiceName}
            if (voice!=null){
                return voice
            }
        }
        // A failed sync is logged and treated as an empty list, so the default voices are used
        // instead of failing.
        val voices = try {
            AlbumService.getOrSyncBookVoices(bookId)
        } catch (err: Throwable) {
            logger.warn("ReactNativePlayerService", "getVoice: $bookId sync voices failed", err)
            emptyList()
        }
        val finalVoices = if (voices.isEmpty()) {
            getDefVoices()
        } else {
            voices
        }
        if (voiceName != null) {
            // An unmatched voiceName falls back to the first voice in the list instead of
            // returning null.
            return finalVoices.firstOrNull { it.model == voiceName } ?: finalVoices.first()
        }
        return getChooseVoice(bookId, isMp, finalVoices)
    }

    fun isCurrentChapterPlayEnd(bookId: String, chapterUid: Int): Boolean {
        val ttsProgress = ReadBookService.getBookRecordProgress(bookId)?.ttsProgress ?: return false
        // A wordCount of 0 means the chapter length is unknown, so it never counts as ended.
        // Otherwise any position would satisfy >= 0. Example: wordCount 5000 and chapterPosInChar
        // 5000 counts as ended.
        return ttsProgress.chapterUid == chapterUid && ttsProgress.wordCount != 0 && ttsProgress.chapterPosInChar >= ttsProgress.wordCount
    }

    suspend fun isCurrentTrackPlayEnd(trackId: String): Boolean {
        val record = AlbumService.getTrackRecord(trackId) ?: return false
        // 距离结尾不超过 1 视作播放结束
        return record.elapsed >= (record.duration - 1L)
    }

    fun isPosBiggerThanChapterLength(bookId: String, chapterUid: Int, pos: Int): Boolean {
        val ttsProgress = ReadBookService.getBookRecordProgress(bookId)?.ttsProgress ?: return false
        // True only when the length is known (at least 1) and pos has reached it. Example:
        // wordCount 3000 with pos 3000 gives true; wordCount 0 always gives false.
        return ttsProgress.chapterUid == chapterUid && ttsProgress.wordCount in 1..pos
    }

    suspend fun isShowLastPlayItemAtHome(): Boolean {
        val isOpen = AudioService.isPlayerBarOpen()
        if (!isOpen) {
            return false
        }
        val playItem = getLastPlayItemWithProgress()
        return playItem != null
    }

    fun isVoiceValid(ttsVoice: TTSVoice): Boolean {
        return !ttsVoice.voicePayType || ttsVoice.freeTrial || AccountManager.getInstance().memberCardSummary.isPayingBenefit()
    }

    fun jumpLastPlayItem(context: Context) {
        // Does nothing when there is no login scope.
        loginStatusScopeNullable?.launch {
            jumpLastPlayItemAction(context)
        }
    }


    fun CoroutineScope.listenWaveFilterChanged() {
        // Both listeners run concurrently in the receiver scope and are cancelled with it.
        launch {
            listenWaveFilterChangedFirst()
        }
        launch {
            listenWaveFilterChangedSecond()
        }
    }

    override fun loading(elapsedInMill: Int) {
        logger.info("ReactNativePlayerService", "loading: $elapsedInMill")
    }

    override fun onPaused(elapsedInMill: Int) {
        logger.info("ReactNativePlayerService", "onPaused: $elapsedInMill")
    }

    fun onPlayItemChanged() {
        logger.info("ReactNativePlayerService", "onPlayItemChanged:")
        loginStatusScope.launch {
            onPlayItemChangedAction()
        }
    }

    private val provisionalProgressMap = ConcurrentHashMap<String, Pair<Int, Int>>()

    // 记录 TTS 播放进度
    fun recordBookProvisionalProgressIfNeed(bookId: String, chapterUid: Int, pos: Int) {
        logger.debug("ReactNativePlayerService", "recordBookProvisionalProgressIfNeed: $bookId-$chapterUid-$pos")
        // Only the latest chapter and position per book is kept; each call overwrites the previous
        // one.
        provisionalProgressMap[bookId] = chapterUid to pos
    }

    fun refreshLastPlayItemIfNeed() {
        loginStatusScopeNullable?.launch {
            refreshLastPlayItemAction()
        }
    }

    override fun setAudioId(audioId: String?) {
        logger.info("ReactNativePlayerService", "setAudioId: $audioId")
        // A null id is stored as an empty string.
        curAudioId = audioId ?: ""
    }

    suspend fun setSpeed(type: PlayListType, playListId: String?, bookId: String?, mpListType: MpListType?, speed: Float, specific: Boolean) {
        val speedSettingData = SpeedSettingData(
            type = type,
            playListId = playListId,
            bookId = bookId,
            mpListType =if (type==PlayListType.mpList) mpListType else null,
            speed,
            specific
        )
        speedSettingFlow.emit(speedSettingData)
    }

    override fun start(elapsedInMill: Int) {
        logger.info("ReactNativePlayerService", "start: $elapsedInMill")
    }

    override fun stop() {
        logger.info("ReactNativePlayerService", "stop")
    }

    suspend fun updateSwitchLyric() {
    }
}
