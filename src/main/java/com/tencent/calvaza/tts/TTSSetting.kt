/*
 * Keeps one shared text-to-speech engine proxy, plus reader preferences for volume, speed and
 * speaker stored through ReaderSQLiteStorage. The proxy is created lazily the first time `proxy`
 * is read, and only when the loader reports that an offline model exists. Two atomic flags let a
 * single caller load it while concurrent callers skip. Voice and volume setters forward to the
 * proxy when there is one and persist the value either way. Playback state comes from whichever
 * current AudioPlayService player is a TTSPlayer, and `speak` prefers a preloaded alert clip
 * before synthesizing text.
 */
package com.tencent.calvaza.tts

import android.app.Application
import android.content.Context
import android.os.SystemClock
import android.util.Log
import androidx.compose.runtime.internal.StabilityInferred
import com.tencent.calvaza.WRApplicationContext
import com.tencent.calvaza.audio.context.AudioPlayService
import com.tencent.calvaza.ds.dataSourceScope
import com.tencent.calvaza.ds.dispatcher
import com.tencent.calvaza.ds.album.TTSVoice
import com.tencent.calvaza.ds.tts.TTSAlertVoiceLoader
import com.tencent.calvaza.ds.tts.TTSService
import com.tencent.calvaza.ds.utils.getCost
import com.tencent.calvaza.lecture.model.TTSUserWithExtra
import com.tencent.calvaza.model.customize.TTSProgress
import com.tencent.calvaza.osslog.kvLog.KVLog
import com.tencent.calvaza.storage.ReaderSQLiteStorage
import com.tencent.calvaza.tts.model.TTSBag
import com.tencent.calvaza.tts.wxtts.WXTTSSpeedComponent
import com.tencent.calvaza.util.WRLog
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.launch

@StabilityInferred(parameters = 0)
class TTSSetting {
    private val mIsTTSProxyInitializing = AtomicBoolean()
    private val mIsTTSProxyInitialized = AtomicBoolean()

    @Volatile
    var mTTSProxy: TTSInterface? = null

    val mHighLightBroadcaster = TTSHighLightBroadcaster()

    /**
     * Whether pages highlight the sentence being read; on unless switched off.
     */
    @Volatile
    var isEnableHighLine: Boolean = true

    val speedComp = WXTTSSpeedComponent()

    /**
     * Without an offline model nothing loads and `proxy` stays null. getAndSet lets one caller
     * load; others return at once and may see a null proxy until it finishes. The finally block
     * clears the flag even when loading throws, so a later read can retry.
     */
    private fun initTTSProxyIfNeeded(context: Context) {
        if (!TTSLoader.currentTTSLoader().isTTSOfflineModelExist()) {
            return
        }
        if (mIsTTSProxyInitializing.getAndSet(true)) {
            return
        }
        try {
            // double check?
            if (mIsTTSProxyInitialized.get()) {
                return
            }
            val start = SystemClock.elapsedRealtime()
            val tts = TTSLoader.currentTTSLoader().loadTTS(context, speedComp)
            tts.setLogger(object : Logger {})
            tts.init()
            val setting = ReaderSQLiteStorage.sharedInstance()!!.setting
            // Assigned before `volume` is set. That setter reads `proxy`, which re-enters here,
            // returns early on the initializing flag, and then yields this engine, so the stored
            // volume reaches it.
            mTTSProxy = tts
            volume = setting.baiduReadingVolume
            // Set last, so readers keep routing through the init path until the engine is stored
            // and its volume applied.
            mIsTTSProxyInitialized.set(true)
            WRLog.tts(Log.DEBUG, TAG, "initTTSProxyIfNeeded success, cost=${getCost(start)}")
        } finally {
            mIsTTSProxyInitializing.set(false)
        }
    }

    /**
     * An empty string when nothing is playing, never a stale book id.
     */
    val playingTTSBookId: String
        get() = if (isPlaying) {
            playingTTSProgress.bookId
        } else {
            ""
        }

    val playingTTSPlay: TTSPlayer?
        get() = AudioPlayService.getCurAudioPlayer() as? TTSPlayer

    /**
     * A fresh TTSProgress when no TTS player is current.
     */
    val playingTTSProgress: TTSProgress
        get() = playingTTSPlay?.progress ?: TTSProgress()

    /**
     * Uses the application context from the companion object. Any Throwable from loading is
     * logged, passed to checkModelError and turned into null, so callers must handle a missing
     * engine.
     */
    val proxy: TTSInterface? get() {
        return try {
            if (!mIsTTSProxyInitialized.get()) {
                initTTSProxyIfNeeded(context)
            }
            mTTSProxy
        } catch (t: Throwable) {
            WRLog.tts(Log.ERROR, TAG, "proxy: init failed", t)
            TTSLoader.currentTTSLoader().checkModelError()
            null
        }
    }

    /**
     * Without an engine the getter falls back to TTSUserWithExtra.useVoice(). The setter still
     * saves the voice through TTSService.
     */
    var ttsVoice: TTSVoice
        get() = proxy?.ttsVoice ?: TTSUserWithExtra.useVoice()
        set(ttsVoice) {
            proxy?.let {
                WRLog.tts(Log.DEBUG, TAG, "setTtsVoice:$ttsVoice")
                it.ttsVoice = ttsVoice
            }
            TTSService.blockingSetTTSVoice(ttsVoice)
        }

    /**
     * Reads 0 when no engine is loaded. Writes always go to the stored setting, as a
     * read-modify-save of the whole setting object.
     */
    var volume: Int
        get() = proxy?.volume ?: 0
        set(volume) {
            proxy?.let {
                WRLog.tts(Log.DEBUG, TAG, "setVolume:$volume")
                it.volume = volume
            }
            val setting = ReaderSQLiteStorage.sharedInstance()!!.setting
            setting.baiduReadingVolume = volume
            ReaderSQLiteStorage.sharedInstance()!!.saveSetting(setting)
        }

    /**
     * 朗读速度, kept in the reader setting beside the volume (50 until changed).
     */
    var speed: Int
        get() = ReaderSQLiteStorage.sharedInstance()!!.setting.baiduReadingSpeed
        set(speed) {
            val setting = ReaderSQLiteStorage.sharedInstance()!!.setting
            setting.baiduReadingSpeed = speed
            ReaderSQLiteStorage.sharedInstance()!!.saveSetting(setting)
        }

    /**
     * 发音人, kept in the reader setting (-1 until one is chosen).
     */
    var speaker: Int
        get() = ReaderSQLiteStorage.sharedInstance()!!.setting.baiduSpeaker
        set(speaker) {
            val setting = ReaderSQLiteStorage.sharedInstance()!!.setting
            setting.baiduSpeaker = speaker
            ReaderSQLiteStorage.sharedInstance()!!.saveSetting(setting)
        }

    // Initializes the TTS proxy in the background
    fun initProxy() {
        // Runs on the io dispatcher so model loading stays off the caller's thread; reading
        // `proxy` is what triggers it.
        dataSourceScope.launch(dispatcher.io) {
            val proxy = this@TTSSetting.proxy
            WRLog.tts(Log.DEBUG, TAG, "initProxy: ${mIsTTSProxyInitializing.get()} ${proxy != null}")
        }
    }

    // 是否正在播放
    val isPlaying: Boolean
        get() = playingTTSPlay?.isPlaying == true

    fun speak(text: String) {
        KVLog.TTS.TTS_Invoke_API.report()
        // The utterance id is "CUSTOM_ID^" followed by the text itself. Nothing happens without an
        // engine.
        proxy?.start(TTSBag.simpleBag(text, "CUSTOM_ID^$text"), null, "setting Speak", null)
    }

    /**
     * Album mode tries the album alert clip, then falls back to speaking albumModeText. Otherwise
     * it tries the clip for the current voice, then speaks type.text. The current volume is passed
     * to both clip players.
     */
    fun speak(type: TTSAlertVoiceLoader.AlertType, isAlbum: Boolean = false) {
        if (isAlbum) {
            if (TTSAlertVoiceLoader.playAlbumAlertIfLoaded(type, volume)) {
                return
            }
            WRLog.tts(Log.DEBUG, TAG, "speak: album not loaded, use local")
            speak(type.albumModeText)
            return
        }
        // Read once, because the getter may go through `proxy` and initialization.
        val ttsVoice = ttsVoice

        if (TTSAlertVoiceLoader.playTtsAlertIfLoaded(ttsVoice, type, volume)) {
            return
        }
        WRLog.tts(Log.DEBUG, TAG, "speak: ${ttsVoice.model} $type, not loaded, use local")
        speak(type.text)
    }

    companion object {
        private const val TAG = "TTSSetting"

        /**
         * Captured once, when the companion object is first initialized.
         */
        private val context: Application = WRApplicationContext.sharedContext()

        @JvmStatic fun getInstance() = instance
        @JvmStatic
        @get:JvmName("lazyInstance") val instance: TTSSetting by lazy {
            TTSSetting()
        }
    }
}
