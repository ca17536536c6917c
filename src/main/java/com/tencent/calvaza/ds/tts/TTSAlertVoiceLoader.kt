/*
 * Downloads spoken alert clips for playback voices and plays them when playback stops for a reason
 * such as a finished book or a needed purchase. preload starts one background download of every
 * listed voice archive, from a built-in list plus an optional feature-supplied JSON list. Each
 * archive is unpacked under voiceRootDir. The play methods then map a voice type and AlertType to
 * an mp3 path and schedule a delayed TrackPlayer. The atomic references jobRef, playJob and
 * lastPlayer ensure that at most one download job, one pending play and one live player are kept
 * at a time.
 */
package com.tencent.calvaza.ds.tts

import com.tencent.calvaza.WRApplicationContext
import com.tencent.calvaza.audio.context.AudioPlayService
import com.tencent.calvaza.audio.player.AudioPlayer
import com.tencent.calvaza.audio.player.exo.upstream.FileDataSource
import com.tencent.calvaza.audio.player.track.TrackPlayer
import com.tencent.calvaza.ds.album.AlbumService
import com.tencent.calvaza.ds.album.TTSVoice
import com.tencent.calvaza.ds.album.getFallbackModel
import com.tencent.calvaza.ds.coroutines.runOnMain
import com.tencent.calvaza.ds.dataSourceScope
import com.tencent.calvaza.ds.dispatcher
import com.tencent.calvaza.ds.json.KotlinxSerializer
import com.tencent.calvaza.ds.logger
import com.tencent.calvaza.ds.network.ParseStateNetworkChangedWatcher
import com.tencent.calvaza.ds.remote.VersionFileDownloadService
import com.tencent.calvaza.tts.TTSInterface
import com.tencent.calvaza.tts.TTSSetting
import com.tencent.calvaza.tts.model.TTSBag
import com.tencent.calvaza.util.WRLog
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.serialization.decodeFromString
import moai.feature.Features
import java.io.File
import java.util.Locale
import java.util.concurrent.atomic.AtomicReference

object TTSAlertVoiceLoader {
    const val FILE_PREFIX = ".zip"
    private const val HOST = "https://cdn.example/"
    private const val LOCAL_ORIGIN_DIR_NAME = "origin"
    private const val LOCAL_ROOT_DIR_NAME = "voice"
    private const val LOCAL_WAV_DIR_NAME = "wav"
    private const val PATH = "app/assets/player/"
    private const val TAG = "TTSAlertVoiceLoader"
    private const val VOICE_TYPE_ALBUM = "album"
    /**
     * Holds the running preload job; it is non-null only while a download is in flight, which
     * blocks a second concurrent preload.
     */
    private val jobRef = AtomicReference<Job?>(null)
    /**
     * The player started most recently, with the alert it plays; startPlay and stopIfNeed swap it
     * out atomically so each player is stopped and released once.
     */
    private val lastPlayer = AtomicReference<Pair<AudioPlayer, AlertType>?>(null)
    private val playJob = AtomicReference<Job?>(null)
    val watcher = ParseStateNetworkChangedWatcher()
    val voiceRootDir: File = WRApplicationContext.sharedContext().getDir(LOCAL_ROOT_DIR_NAME, 0).apply { mkdirs() }
    val originDir = File(voiceRootDir, LOCAL_ORIGIN_DIR_NAME).apply { mkdirs() }

    /**
     * albumModeText falls back to text when only one string is given; neither field is read in
     * this file.
     */
    enum class AlertType(val text: String, val albumModeText: String = text) {
        ADD_TO_SHELF("未完待续，将本书加入书架可收到更新通知", "未完待续，加入书架内容更新后我们将第一时间通知你"),
        BOOK_FINISHED("书籍已播完，感谢收听", "恭喜你又听完一个有声节目，好内容值得分享，分享给好友一起听"),
        NEED_PURCHASE("未完待续 请购买后继续收听"),
        NEED_UPDATE("当前书籍有升级版本，请更新后收听"),
        TO_BE_CONTINUED("未完待续，感谢收听", "未完待续，好内容值得分享，分享给好友一起听"),
        TRIAL_END("试听已结束，感谢您的收听"),
        NEED_LOGIN("试听结束，升级为付费会员后可收听全部内容"),
        NEED_VIP("试听结束，升级为付费会员后可收听全部内容"),
        VOICE_NEED_PAY("付费会员专享声音，升级付费会员后可使用该声音"),
        NEED_TRANSLATE("正在翻译中，请稍候");
    }

    /**
     * The job is created LAZY, so a losing compareAndSet can cancel it before it ever runs. The
     * winner is started by join in the watcher coroutine, and the finally block clears jobRef on
     * success or failure so a later call can retry.
     */
    fun preload() {
        watcher.bind()
        val job = dataSourceScope.launch(dispatcher.io, CoroutineStart.LAZY) {
            downloadVoiceFiles()
        }
        if (!jobRef.compareAndSet(null, job)) {
            logger.info(TAG, "preload: already start a job, just ignored")
            job.cancel()
        } else {
            dataSourceScope.launch(dispatcher.io) {
                try {
                    job.join()
                    logger.info(TAG, "preload: job complete, remove from ref")
                } catch (e: Throwable) {
                    logger.warn(TAG, "preload: job occur an error", e)
                } finally {
                    jobRef.set(null)
                }
            }
        }
    }

    /**
     * Starts one async download per item, all in parallel, then awaits each in turn. A failed
     * download rethrows from await, which ends this job and is logged by preload's watcher.
     */
    private suspend fun downloadVoiceFiles() {
        getAllTTSAlertVoiceData().items.map { item ->
            val voiceFileName = item.voiceFileName
            dataSourceScope.async(dispatcher.io) {
                VersionFileDownloadService.downloadAndUnzip(
                    "voice_" + voiceFileName,
                    File(originDir, voiceFileName),
                    HOST + PATH + voiceFileName + FILE_PREFIX,
                    ignoreUpdate = true
                ) {
                    // directory the downloaded archive is unpacked into
                    File(File(voiceRootDir, LOCAL_WAV_DIR_NAME), voiceFileName)
                }
            }
        }.forEach { it.await() }
    }

    /**
     * Base and feature items are concatenated without de-duplication, so a feature item can repeat
     * a built-in voice type.
     */
    private fun getAllTTSAlertVoiceData(): TTSAlertVoiceData {
        val base = getTTSAlertVoiceDataWithBase()
        val feature = getTTSAlertVoiceDataWithFeature()
        val result = TTSAlertVoiceData(base.items + feature.items)
        WRLog.log(4, TAG, "getAllTTSAlertVoiceData result: " + result)
        return result
    }

    /**
     * The return inside runCatching leaves the whole function, so a missing or blank feature value
     * yields empty data directly. A JSON decoding error is logged and also yields empty data.
     */
    private fun getTTSAlertVoiceDataWithFeature(): TTSAlertVoiceData {
        return runCatching {
            val data = Features.get(FeatureTTSAlertVoiceData::class.java) as String?
            if (data == null || data.isBlank()) {
                return TTSAlertVoiceData.TTSEmptyData
            }
            KotlinxSerializer.defaultJson.decodeFromString<TTSAlertVoiceData>(data)
        }.onFailure {
            WRLog.log(6, TAG, "getTTSAlertVoiceDataWithFeature error: " + it)
        }.getOrDefault(TTSAlertVoiceData.TTSEmptyData)
    }

    private fun getTTSAlertVoiceDataWithBase(): TTSAlertVoiceData {
        return TTSAlertVoiceData(
            listOf(
                TTSAlertVoiceItem(
                    "female3",
                    "player_alert_female3_latest",
                    "https://files.example/app/assets/player/player_alert_female3_latest.zip"
                ),
                TTSAlertVoiceItem(
                    "male3",
                    "player_alert_male3_latest",
                    "https://files.example/app/assets/player/player_alert_male3_latest.zip"
                ),
                TTSAlertVoiceItem(
                    "pdb",
                    "player_alert_pdb_latest",
                    "https://files.example/app/assets/player/player_alert_pdb_latest.zip"
                ),
                TTSAlertVoiceItem(
                    "talkmale",
                    "player_alert_talkmale_latest",
                    "https://files.example/app/assets/player/player_alert_talkmale_latest.zip"
                ),
                TTSAlertVoiceItem(
                    "album",
                    "player_alert_album_latest",
                    "https://files.example/app/assets/player/player_alert_album_latest.zip"
                )
            )
        )
    }

    /**
     * Returns null for an unsupported voice or a clip not yet on disk. The folder name is built
     * from voiceType in the same pattern as the built-in voiceFileName values, e.g. "male3" with
     * NEED_VIP gives wav/player_alert_male3_latest/alert_need_vip.mp3.
     */
    private fun getPath(voiceType: String, type: AlertType): String? {
        if (!supportVoiceTypes().contains(voiceType)) {
            logger.info(TAG, "getPath: " + voiceType + " " + type + " not support voice")
            return null
        }
        val voice = File(File(voiceRootDir, LOCAL_WAV_DIR_NAME),
            "player_alert_" + voiceType + "_latest")
        val file = File(voice, "alert_" + type.name.lowercase(Locale.ROOT) + ".mp3")
        if (file.exists()) {
            val path = file.absolutePath
            logger.info(TAG, "getPath: " + voiceType + " " + type + " find " + path)
            return path
        }

        // A missing clip triggers a download so that a later alert can find it; this call still
        // reports it as unavailable.
        logger.info(TAG, "getPath: " + voiceType + " " + type + " not found, preload now")
        preload()
        return null
    }

    /**
     * Returns true when playback is scheduled or the same alert is already audible. The caller
     * gets false only when no clip file is available.
     */
    private fun playIfLoaded(voiceType: String, type: AlertType, volume: Int): Boolean {
        logger.info(TAG, "playIfLoaded: voice=" + voiceType + ", type=" + type.name + ", volume=" + volume)
        val pair = lastPlayer.get()
        // Avoids restarting an identical alert that is still playing.
        if (pair != null && pair.second == type && pair.first.isPlaying) {
            return true
        }
        val path = getPath(voiceType, type) ?: return false
        playByPath(path, type, volume)
        return true
    }

    /**
     * Swapping in the new job before cancelling the old one means that, of several calls within
     * 1.5 seconds, only the last one plays.
     */
    private fun playByPath(path: String, type: AlertType, volume: Int) {
        val job = playJob.getAndSet(dataSourceScope.launch(dispatcher.main) {
            delay(1500L)
            startPlay(TrackPlayer(FileDataSource(path)), type, volume)
        })
        if (job != null) {
            job.cancel()
        }
    }

    /**
     * The previous player is stopped and released before the new one starts, so two alerts never
     * overlap. Volume is a 0–100 scale mapped to 0.0–1.0, e.g. 80 becomes 0.8. Failures are logged
     * rather than thrown, and the new player remains in lastPlayer even if start fails.
     */
    internal fun startPlay(audioPlayer: AudioPlayer, type: AlertType, volume: Int) {
        try {
            val it = lastPlayer.getAndSet(audioPlayer to type)
            if (it != null) {
                it.first.stop()
                it.first.release()
            }
            audioPlayer.setVolume(volume.toFloat() / 100.0f)
            audioPlayer.start()
        } catch (th: Throwable) {
            logger.warn(TAG, "startPlay: failed " + type, th)
        }
    }

    /**
     * Recomputed on every call, so each getPath call re-reads and re-parses the feature data.
     */
    private fun supportVoiceTypes(): List<String> {
        val voiceTypes = getAllTTSAlertVoiceData().items.map { it.voiceType }
        WRLog.log(4, TAG, "supportVoiceTypes result: " + voiceTypes.joinToString())
        return voiceTypes
    }

    fun playAlbumAlertIfLoaded(type: AlertType, volume: Int): Boolean {
        return playIfLoaded(VOICE_TYPE_ALBUM, type, volume)
    }

    /**
     * One realtime model is pinned to the female3 clips; every other voice goes through
     * getFallbackModel.
     */
    fun playTtsAlertIfLoaded(voice: TTSVoice, type: AlertType, volume: Int): Boolean {
        return playIfLoaded(if (voice.model == "femalen_vits_realtime")
                "female3"
            else getFallbackModel(voice), type, volume)
    }

    /**
     * Returns true whenever a player was held, even if it had already finished. Stopping and
     * releasing run on the main thread, while the reference is cleared at once on the calling
     * thread.
     */
    fun stopIfNeed(): Boolean {
        logger.debug(TAG, "stopIfNeed: " + (lastPlayer.get() != null))
        val it = lastPlayer.getAndSet(null)
        if (it != null) {
            val audioPlayer = it.first
            runOnMain {
                audioPlayer.stop()
                audioPlayer.release()
            }
            return true
        }
        return false
    }

    /**
     * Does nothing while global audio or TTS is playing. Otherwise it prefers a prerecorded album
     * clip at the current TTS volume, and falls back to having the TTS proxy speak the message in
     * the given voice.
     */
    fun playVoiceNeedPayAlert(voice: TTSVoice) {
        val isGlobalPlayingNotPaused = AudioPlayService.isGlobalPlayingNotPaused()
        val isPlaying = TTSSetting.instance.isPlaying
        logger.debug(TAG, "playVoiceNeedPayAlert: " + voice.name + " "
                + voice.model + " " + isGlobalPlayingNotPaused + " " + isPlaying)
        if (isGlobalPlayingNotPaused || isPlaying) {
            return
        }
        val albumVoiceAlertPath = AlbumService.getVoiceAlertPath(voice)
        if (albumVoiceAlertPath != null) {
            val file = File(albumVoiceAlertPath)
            if (file.exists()) {
                playByPath(albumVoiceAlertPath, AlertType.VOICE_NEED_PAY,
                    TTSSetting.instance.volume)
                return
            }
            logger.debug(TAG, "playVoiceNeedPayAlert: file not exits "
                    + voice.model + " " + albumVoiceAlertPath)
        }
        // Spoken text used when no album clip exists; the bag id is derived from the same text.
        val text = voice.name + "为付费会员专享声音，升级付费会员后可使用该声音"
        val proxy: TTSInterface? = TTSSetting.instance.proxy
        // With no proxy set, no alert is produced.
        if (proxy != null) {
            proxy.stop(false)
            proxy.start(
                TTSBag.simpleBag(text, "CUSTOM_ID^" + text),
                null,
                TAG + " speak",
                voice
            )
        }
    }
}
