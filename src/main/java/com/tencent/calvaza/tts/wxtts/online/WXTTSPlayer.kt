/*
 * Wraps a TrackPlayer that reads PCM from a PreloadOnlineDataSource, mirrors AudioPlayer calls
 * onto both super and the inner player, and adds utterance bookkeeping. A state listener
 * registered at construction turns progress into character offsets for callBack. On either end
 * state, the listener sets status to Idle and fires onCompletion. start(bag, voice) prepares the
 * data source, starts both layers and records the utterance id and text length, while the
 * no-argument start throws. resetAndClearAll clears that state, installs a new completion hook,
 * resets the data source and stops.
 */
package com.tencent.calvaza.tts.wxtts.online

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
import java.util.concurrent.atomic.AtomicInteger

class WXTTSPlayer(
        private val dataSource: PreloadOnlineDataSource = PreloadOnlineDataSource()
) : AudioPlayer {

    private val innerPlayer: AudioPlayer = TrackPlayer(dataSource, PCMProvider.PCMProviderFactory(16_000))

    /**
     * Scales the progress fraction into a character offset for onProgress.
     */
    private var textLength = 0

    /**
     * Unique per instance, drawn from the shared atomic counter, and used only in log lines.
     */
    val id: Int = ID_REF.getAndIncrement()

    var utteranceId: String = ""
        private set

    @Volatile
    var status: Status = Status.Idle
    private var lastProgress: Float = 0f

    @Volatile
    var onCompletion: ((WXTTSPlayer) -> Unit)? = null

    var callBack: TTSCallBack? = null

    init {
        // Going through the overridden addStateListener attaches this listener to both super and
        // innerPlayer.
        addStateListener(TAG, object : PlayStateListener {
            override fun stateChanged(state: Int, extra: Any?) {
                when (state) {
                    1 -> {
                        // State 1 restarts the progress throttle from zero.
                        lastProgress = 0f
                    }
                    // progress update
                    8 -> {
                        if (extra is Float && extra > 0f) {
                            // Progress is reported only after it grows by more than 0.05 or
                            // reaches 1. For example, with textLength 200 and lastProgress 0.10,
                            // an extra of 0.16 reports offset 32, while 0.14 is skipped.
                            if ((extra - lastProgress) > 0.05f || extra == 1f) {
                                lastProgress = extra
                                callBack?.onProgress(utteranceId, (textLength * extra).toInt())
                            }
                        }
                    }
                    // forced end
                    4 -> {
                        WRLog.tts(3, TAG, "forced end $id ${onCompletion != null}")
                        status = Status.Idle
                        onCompletion?.invoke(this@WXTTSPlayer)
                    }
                    // normal end
                    5 -> {
                        WRLog.tts(3, TAG, "normal end $id ${onCompletion != null}")
                        status = Status.Idle
                        onCompletion?.invoke(this@WXTTSPlayer)
                    }
                }
            }

            override fun onPCMRead(buffer: ByteArray?, len: Int, presentTime: Long) {
            }
        })
    }

    override fun addStateListener(tag: String, l: PlayStateListener) {
        super.addStateListener(tag, l)
        innerPlayer.addStateListener(tag, l)
    }

    fun checkPreload(utteranceId: String, voiceName: String): Boolean {
        return dataSource.checkPreload(utteranceId, voiceName)
    }

    fun dropPreload(utteranceId: String) {
        dataSource.dropPreload(utteranceId)
    }

    override fun foreAhead() {
        super.foreAhead()
        innerPlayer.foreAhead()
    }

    override fun foreBack() {
        super.foreBack()
        innerPlayer.foreBack()
    }

    override val elapsed: Int get() {
        return innerPlayer.elapsed
    }

    override val playPercent: Float get() {
        return innerPlayer.playPercent
    }

    override var speed: Float
        get() {
            return innerPlayer.speed
        }
        set(speed) {
            super.speed = speed
            innerPlayer.speed = speed
        }

    override val state: AudioPlayState get() {
        return innerPlayer.state
    }

    override val isPlaying: Boolean get() {
        return innerPlayer.isPlaying
    }

    override fun needReset(): Boolean {
        return super.needReset()
    }

    override fun pause() {
        // The layers are paused only while playing, but status becomes Pause either way.
        if (isPlaying) {
            super.pause()
            innerPlayer.pause()
        }
        status = Status.Pause
    }

    /**
     * 预加载
     */
    fun preload(bag: TTSBag, voice: TTSVoice, onPrepared: (() -> Unit)? = null, onError: ((Throwable) -> Unit)? = null) {
        dataSource.preload(bag, voice, onPrepared, onError, false)
    }

    fun preloadError(utteranceId: String, voiceName: String): Throwable? {
        return dataSource.preloadError(utteranceId, voiceName)
    }

    fun preloadStatus(utteranceId: String, voiceName: String): PreloadOnlineDataSource.PreloadData? {
        return dataSource.getPreloadData(utteranceId, voiceName)
    }

    override fun release() {
        super.release()
        innerPlayer.release()
        // Runs after both layers are released, and it calls stop again.
        resetAndClearAll(false)
    }

    override fun removeStateListener(tag: String) {
        super.removeStateListener(tag)
        innerPlayer.removeStateListener(tag)
    }

    fun resetAndClearAll(startImmediately: Boolean, onCompletion: ((WXTTSPlayer) -> Unit)? = null) {
        WRLog.tts(3, TAG, "resetAndClearAll: $id $status ${onCompletion != null}")
        // An idle player will emit no end state, so the hook is invoked here directly.
        if (status == Status.Idle && onCompletion != null) {
            onCompletion.invoke(this)
        }
        status = Status.Idle
        textLength = 0
        WRLog.tts(4, TAG, "utteranceId: $utteranceId")
        utteranceId = ""
        lastProgress = 0f
        // Replaces any previous hook, and a null argument clears it.
        this@WXTTSPlayer.onCompletion = onCompletion
        dataSource.reset()
        // Runs after the state is cleared. If stopping emits an end state, the listener sets Idle
        // and calls the hook installed just above.
        stop()
    }

    /**
     * Restarts both layers without touching the data source, so playback continues from the
     * current bag.
     */
    fun resume() {
        super.start()
        innerPlayer.start()
        status = Status.Playing
    }

    override fun seekTo(duration: Long): Boolean {
        return innerPlayer.seekTo(duration)
    }

    fun setGainStorage(storage: GainStorage?) {
        (innerPlayer as? TrackPlayer)?.setGainStorage(storage)
    }

    override fun setVolume(gain: Float) {
        super.setVolume(gain)
        innerPlayer.setVolume(gain)
    }

    fun start(
            bag: TTSBag,
            voice: TTSVoice,
            onPrepared: (() -> Unit)? = null,
            onError: ((Throwable) -> Unit)? = null,
            firstBag: Boolean = false,
    ) {
        // The data source is prepared with this bag before the players start, so the inner player
        // reads the new utterance.
        dataSource.beforeStart(bag, voice, onPrepared, onError, firstBag)
        super.start()
        innerPlayer.start()
        status = Status.Playing
        // Logs the previous utteranceId, because the new one is assigned on the next line.
        WRLog.tts(4, TAG, "utteranceId: $utteranceId")
        utteranceId = bag.utteranceId
        textLength = bag.text.length
    }

    override fun start() {
        // Playback needs a bag, so resume calls the super and inner start methods directly instead
        // of this one.
        throw DevRuntimeException("Not support, ues start(bag: TTSBag) instead")
    }

    override fun stop() {
        super.stop()
        innerPlayer.stop()
    }

    override fun toString(): String {
        return "status:$status, dataSource:$dataSource"
    }

    enum class Status {
        Idle,
        Playing,
        Pause,
    }

    companion object {
        private const val TAG = "WXTTSPlayer"

        private val ID_REF = AtomicInteger(0)
    }

}
