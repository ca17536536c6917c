/*
 * Adapts one WXTTSOfflinePlayer to the TTSInterface contract and forwards playback commands and
 * preload checks to it. Before each preload or start, it pushes three settings into the player:
 * the voice, the speed that the injected speed component gives for the bag's book, and the TTSGain
 * gain storage. Whatever callBack is assigned is mirrored into the player. start installs a
 * completion hook that reports the stop, sends a KV report and records a played sentence.
 * stopForChange resets the player and posts the caller's onStop to the main looper after 10 ms.
 */
package com.tencent.calvaza.tts.wxtts.offline

import android.os.Handler
import android.os.Looper
import com.tencent.calvaza.ds.album.TTSVoice
import com.tencent.calvaza.ds.mp.MpListType
import com.tencent.calvaza.lecture.model.TTSUserWithExtra
import com.tencent.calvaza.osslog.kvLog.KVLog
import com.tencent.calvaza.tts.Logger
import com.tencent.calvaza.tts.TTSCallBack
import com.tencent.calvaza.tts.TTSInterface
import com.tencent.calvaza.tts.model.TTSBag
import com.tencent.calvaza.tts.model.TTSBookBag
import com.tencent.calvaza.tts.wxtts.TTSGain
import com.tencent.calvaza.tts.wxtts.WXTTSSpeedComponent
import com.tencent.calvaza.tts.wxtts.online.WXTTSProxy

class WXTTSOfflineProxy constructor(private val sc: WXTTSSpeedComponent) : TTSInterface {

    private var logger: Logger? = null

    private val mPlayer = WXTTSOfflinePlayer()

    override var callBack: TTSCallBack? = null
        set(value) {
            field = value
            // Mirroring into the player lets player events reach the same callback, and a
            // reassignment made later is still propagated.
            mPlayer.callBack = value
        }

    override var volume: Int = 0

    /**
     * Read once at construction. start uses it only when no voice is passed, while preload always
     * uses it.
     */
    override var ttsVoice: TTSVoice = TTSUserWithExtra.useVoice()

    private val handler = Handler(Looper.getMainLooper())

    private fun stopAndResetAllPlayers(startImmediately: Boolean) {
        mPlayer.resetAndClearAll(startImmediately)
    }

    override fun init() {
    }

    override fun checkPreload(utteranceId: String): Boolean {
        return mPlayer.checkPreload(utteranceId)
    }

    fun dropPreload(utteranceId: String) {
        mPlayer.dropPreload(utteranceId)
    }

    override val playPercent: Float
        get() = mPlayer.playPercent

    override fun pause() {
        logger?.log(TAG, "pause $mPlayer")
        mPlayer.pause()
    }

    override fun preload(bag: TTSBag, mpListType: MpListType?, playAfterPreLoad: Boolean) {
        // Blank text is skipped silently here, whereas start reports onStop for it.
        if (bag.text.isNotBlank()) {
            logger?.log(TAG, "preload:" + "utteranceId:" + bag.utteranceId)
            mPlayer.setVoice(ttsVoice)
            mPlayer.speed = sc.getSpeedAsCommon(TTSBookBag.getBookId(bag), mpListType)
            mPlayer.setGainStorage(TTSGain)
            mPlayer.preload(bag)
        }
    }

    override fun release() {
        stopAndResetAllPlayers(false)
    }

    override fun resume() {
        logger?.log(TAG, "resume $mPlayer")
        mPlayer.resume()
    }

    override fun setLogger(logger: Logger) {
        this.logger = logger
    }

    override fun start(bag: TTSBag, mpListType: MpListType?, from: String, voice: TTSVoice?, onPrepared: (() -> Unit)?,) {
        // A null book id becomes an empty string here, while preload passes the nullable id
        // straight to getSpeedAsCommon.
        val bookId = TTSBookBag.getBookId(bag) ?: ""

        if (bag.text.isBlank()) {
            logger?.log(TAG, "offline play but text is null :" + "utteranceId:" + bag.utteranceId)
            // Reporting the stop at once lets the caller move past an empty sentence without
            // anything being played.
            callBack?.onStop(bag.utteranceId)
        } else {
            mPlayer.setVoice(voice ?: ttsVoice)
            mPlayer.speed = sc.getSpeedAsCommon(bookId, mpListType)
            mPlayer.setGainStorage(TTSGain)
            // The hook is replaced on every start and captures this bag's utteranceId and bookId,
            // so a completion reports the sentence that was started last.
            mPlayer.onCompletion = { player ->
                logger?.log(TAG, "OnCompletion $player")
                callBack?.onStop(bag.utteranceId)
                KVLog.TTS.WC_TTS_Offline_Invoke.report(value = 100)
                WXTTSProxy.PlayStatus.playSentence(bookId, 1)
            }
            logger?.log(TAG, "offline play, " + mPlayer.toString())
            mPlayer.start(bag)
            // Invoked synchronously once mPlayer.start returns, not from any player event.
            onPrepared?.invoke()
        }
    }

    override fun stop(startImmediately: Boolean) {
        stopAndResetAllPlayers(startImmediately)
    }

    override fun stopForChange(onStop: (() -> Unit)?) {
        // When playing, onStop is handed to the reset as its completion hook, so it runs from the
        // player's completion path; otherwise it is posted straight after the reset.
        if (mPlayer.status == WXTTSOfflinePlayer.Status.Playing) {
            mPlayer.resetAndClearAll(true) { player ->
                logger?.log(TAG, "stopForChange OnCompletion $player")
                if (null != onStop) {
                    // Posted to the main looper, so onStop runs on the main thread 10 ms later,
                    // never inline.
                    handler.postDelayed({
                        onStop.invoke()
                    }, 10)
                }
            }

        } else {
            mPlayer.resetAndClearAll(true)
            logger?.log(TAG, "stopForChange")
            if (null != onStop) {
                handler.postDelayed({
                    onStop.invoke()
                }, 10)
            }
        }
    }

    companion object {
        private const val TAG = "WXTTSOfflineProxy"
    }

}
