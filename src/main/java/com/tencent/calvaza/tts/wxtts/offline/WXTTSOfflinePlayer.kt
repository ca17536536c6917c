/*
 * Plays offline TTS by wrapping a TrackPlayer that pulls PCM from a PreloadStreamDataSource.
 * Playback must begin with start(bag), which loads the bag into the data source; the plain start()
 * throws. Most controls go both to the interface's own implementation via super and to the inner
 * player, while state and position queries read only the inner player. A listener registered at
 * construction turns player states into status updates, onCompletion calls and progress callbacks
 * based on text characters.
 */
package com.tencent.calvaza.tts.wxtts.offline

import android.util.Log
import com.tencent.calvaza.audio.player.AudioPlayState
import com.tencent.calvaza.audio.player.AudioPlayer
import com.tencent.calvaza.audio.player.PlayStateListener
import com.tencent.calvaza.audio.player.track.GainStorage
import com.tencent.calvaza.audio.player.track.PCMProvider
import com.tencent.calvaza.audio.player.track.TrackPlayer
import com.tencent.calvaza.ds.album.TTSVoice
import com.tencent.calvaza.tts.TTSCallBack
import com.tencent.calvaza.tts.model.TTSBag
import com.tencent.calvaza.util.DevRuntimeException
import com.tencent.calvaza.util.WRLog

class WXTTSOfflinePlayer : AudioPlayer {
    private val dataSource = PreloadStreamDataSource()
    /**
     * This must stay declared above the init block. Property initialisers and init run in source
     * order, and addStateListener there forwards to innerPlayer.
     */
    private val innerPlayer: AudioPlayer = TrackPlayer(dataSource, PCMProvider.PCMProviderFactory(16000))

    var status = Status.Idle
    var callBack: TTSCallBack? = null

    private var lastProgress: Float = 0f
    /**
     * Character count of the current bag's text, used to turn a played fraction into a character
     * position.
     */
    private var textLength: Int = 0
    private var utteranceId: String = ""

    /**
     * Called when state 4 or 5 arrives; every resetAndClearAll call replaces or clears it.
     */
    var onCompletion: ((WXTTSOfflinePlayer) -> Unit)? = null

    init {
        addStateListener(
            TAG,
            object : PlayStateListener {
                override fun stateChanged(state: Int, extra: Any?) {
                    when (state) {
                        1 -> {
                            lastProgress = 0f
                        }

                        5 -> {
                            WRLog.tts(
                                Log.DEBUG,
                                TAG,
                                "normal end $this"
                            )
                            status = Status.Idle
                            onCompletion?.invoke(this@WXTTSOfflinePlayer)
                        }

                        4 -> {
                            WRLog.tts(
                                Log.DEBUG,
                                TAG,
                                "forced end $this"
                            )
                            status = Status.Idle
                            onCompletion?.invoke(this@WXTTSOfflinePlayer)
                        }

                        // progress update, extra carries the played fraction
                        8 -> {
                            if (extra is Float && extra > 0) {
                                // A callback is sent only when progress moved more than 0.05 past
                                // the last sent value, for the first positive value, or at exactly
                                // 1.0. Example: with textLength 200, a last value of 0.2 and extra
                                // 0.3, position 60 is reported; extra 0.23 is skipped.
                                if (extra - lastProgress > 0.05f ||
                                    lastProgress == 0f ||
                                    extra == 1.0f
                                ) {
                                    lastProgress = extra
                                    callBack?.let {
                                        it.onProgress(utteranceId, (textLength * extra).toInt())
                                    }
                                }
                            }
                        }

                        else -> {
                            // ignore
                        }
                    }
                }

                override fun onPCMRead(buffer: ByteArray?, len: Int, presentTime: Long) {
                    // ignore
                }
            },
        )
    }

    /**
     * The bag must be in the data source before the players start. utteranceId and textLength are
     * updated only after both starts.
     */
    fun start(bag: TTSBag) {
        dataSource.beforeStart(bag)
        super.start()
        innerPlayer.start()
        status = Status.Playing
        utteranceId = bag.utteranceId
        textLength = bag.text.length
    }

    fun resume() {
        super.start()
        innerPlayer.start()
        status = Status.Playing
    }

    override fun pause() {
        if (isPlaying) {
            super.pause()
            innerPlayer.pause()
        }
        // Status becomes Pause even when nothing was playing.
        status = Status.Pause
    }

    override var speed: Float
        get() = innerPlayer.speed
        set(speed) {
            // The wrapper's own speed is pinned to 1 and the requested value goes only to the
            // inner player, which the getter also reads.
            super.speed = 1f
            innerPlayer.speed = speed
        }

    override fun start() {
        throw DevRuntimeException("Not support, ues start(text: String, utteranceId: String) instead")
    }

    override fun setVolume(gain: Float) {
        super.setVolume(gain)
        innerPlayer.setVolume(gain)
    }

    override val playPercent: Float get() = innerPlayer.playPercent

    override fun seekTo(duration: Long): Boolean = innerPlayer.seekTo(duration)

    override val elapsed: Int get() = innerPlayer.elapsed

    /**
     * Registers on both layers, so a listener may be told of events from either one.
     */
    override fun addStateListener(tag: String, l: PlayStateListener) {
        super.addStateListener(tag, l)
        innerPlayer.addStateListener(tag, l)
    }

    override fun removeStateListener(tag: String) {
        super.removeStateListener(tag)
        innerPlayer.removeStateListener(tag)
    }

    override val state: AudioPlayState get() = innerPlayer.state

    override fun needReset() = super.needReset()

    /**
     * After releasing both players, this clears the data source, calls stop() and drops
     * onCompletion.
     */
    override fun release() {
        super.release()
        innerPlayer.release()
        resetAndClearAll(startImmediately = false)
    }

    fun preload(bag: TTSBag) {
        dataSource.preload(bag)
    }

    override fun stop() {
        super.stop()
        innerPlayer.stop()
    }

    override val isPlaying: Boolean get() = innerPlayer.isPlaying

    override fun foreAhead() {
        super.foreAhead()
        innerPlayer.foreAhead()
    }

    override fun foreBack() {
        super.foreBack()
        innerPlayer.foreBack()
    }

    fun checkPreload(utteranceId: String) =
        dataSource.checkPreload(utteranceId)

    fun dropPreload(utteranceId: String) {
        dataSource.dropPreload(utteranceId)
    }

    /**
     * Always sets status to Idle, resets the progress baseline and clears the data source; passing
     * no handler removes any earlier onCompletion. With startImmediately false the players are
     * also stopped; otherwise playback is left for the caller's next start.
     */
    fun resetAndClearAll(startImmediately: Boolean, onCompletion: ((WXTTSOfflinePlayer) -> Unit)? = null) {
        WRLog.tts(
            Log.DEBUG,
            TAG,
            "resetAndClearAll"
        )
        status = Status.Idle
        lastProgress = 0f
        this.onCompletion = onCompletion
        dataSource.reset()
        if (!startImmediately) {
            stop()
        }
    }

    fun setVoice(ttsVoice: TTSVoice) {
        dataSource.setVoice(ttsVoice)
    }

    fun setGainStorage(storage: GainStorage?) {
        (innerPlayer as? TrackPlayer)?.let {
            it.setGainStorage(storage)
        }
    }

    override fun toString(): String {
        return "status:$status, dataSource:$dataSource"
    }

    enum class Status {
        Idle, Playing, Pause
    }

    companion object {
        private const val TAG = "WXTTSOfflinePlayer"
    }
}
