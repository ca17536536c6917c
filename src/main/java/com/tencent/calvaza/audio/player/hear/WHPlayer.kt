/*
 * Adapts an IjkMediaPlayer to the AudioPlayer interface for audio-only playback. Public calls such
 * as start, pause, seekTo, setDatasource and stop are queued as coroutines on one executor thread
 * shared by all instances, and each waits for initJob, which configures the native player first.
 * Native callbacks (onPrepared, onInfo, onTimedText, onWHError, onCompletion) update stateRef and
 * the position and duration flows, then send integer codes to the registered listeners. A
 * requested seek is held in seekDurationRef until the player is prepared or resumed. Some errors
 * are retried by reloading the data source and seeking back to the last position.
 */
package com.tencent.calvaza.audio.player.hear

import android.media.AudioManager
import android.os.Looper
import android.os.Message
import android.os.SystemClock
import com.tencent.calvaza.audio.player.AudioPlayState
import com.tencent.calvaza.audio.player.AudioPlayer
import com.tencent.calvaza.audio.player.PlayStateListener
import com.tencent.calvaza.audio.player.exo.upstream.DataSource
import com.tencent.calvaza.ds.debugMode
import com.tencent.calvaza.ds.logger
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.Job
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.getAndUpdate
import kotlinx.coroutines.launch
import tv.danmaku.ijk.media.player.IMediaPlayer
import tv.danmaku.ijk.media.player.IjkMediaPlayer
import tv.danmaku.ijk.media.player.IjkTimedText

/**
 * Registers itself in setListener as the handler for all eight native callbacks it implements, so
 * native events arrive directly in the override methods below.
 */
class WHPlayer:
    AudioPlayer,
    IMediaPlayer.OnPreparedListener,
    IMediaPlayer.OnTimedTextListener,
    IMediaPlayer.OnErrorListener,
    IMediaPlayer.OnWHErrorListener,
    IMediaPlayer.OnLogListener,
    IMediaPlayer.OnInfoListener,
    IMediaPlayer.OnCompletionListener,
    IMediaPlayer.OnVideoSizeChangedListener {

    /**
     * Members here are shared by every WHPlayer instance.
     */
    companion object {
        private const val TAG = "WHPlayer"
        private const val DEBUG_MODE = false

        const val USE_IJK = true
        const val BGM_USE_IJK = false
        const val TTS_USE_IJK = false
        const val SILK_USE_IJK = false

        /**
         * Hands each instance an increasing id, which appears in the logs and is passed to the
         * data source wrapper.
         */
        private val ID_REF = AtomicInteger(0)
        /**
         * Step used by foreAhead and foreBack, 15 000 ms.
         */
        private val SKIP_STEP_MS = TimeUnit.SECONDS.toMillis(15)

        /**
         * One thread for all players, so player work from every instance runs in order on it;
         * release() also posts the native release here.
         */
        private val playerExecutor: ExecutorService = Executors.newSingleThreadExecutor()
        private val playerDispatcher = playerExecutor.asCoroutineDispatcher()

        /**
         * In this file, stage receives 1 when preparation starts, 2 when preparation finishes, 0
         * on render start or on errors, and the raw info code from onInfo; uid receives
         * setDataSourceTime.
         */
        interface TracingInfoListener {
            fun onGetInfo(uid: Long, url: String?, stage: Int, cost: Long, code: Int, errorMsg: String?)
        }
    }

    /**
     * Called only when retries are used up, when the error is not retried, or when a retry attempt
     * throws.
     */
    @Volatile
    var errorListener: IMediaPlayer.OnWHErrorListener? = null

    @Volatile
    var tracingInfoListener: TracingInfoListener? = null

    /**
     * Set by onPrepared and cleared by setDatasource; while false, seeks stay pending instead of
     * reaching the native player.
     */
    @Volatile
    private var isPrepared = false
    /**
     * Stamped only when start has to trigger preparation; durationSinceLastStart measures from it
     * for tracing.
     */
    @Volatile
    private var lastStartTime = 0L
    /**
     * elapsedRealtime of the latest setDatasource, sent as the first tracing argument so events
     * can be matched to one load.
     */
    @Volatile
    private var setDataSourceTime: Long = 0

    private val scope = WHPlayerScope()

    internal val ijkPlayer = IjkMediaPlayer()
    private val id: Int = ID_REF.incrementAndGet()

    /**
     * Keyed by tag, so adding a listener with an existing tag replaces the old one.
     */
    private val stateListeners = ConcurrentHashMap<String, PlayStateListener>()
    private val stateRef: MutableStateFlow<AudioPlayState> = MutableStateFlow(AudioPlayState.Idle)

    val stateFlow: StateFlow<AudioPlayState>
        get() = stateRef

    /**
     * Reset by each onPrepared; onWHError retries while the incremented value is at most 3, so at
     * most three retries happen between successful prepares.
     */
    private val retryCount = AtomicInteger(0)

    private val durationSinceLastStart: Long
        get() = SystemClock.elapsedRealtime() - lastStartTime

    /**
     * Tolerance in ms used in onTimedText to ignore small backward jumps reported by the player.
     */
    private val notBackTimeRange = 2000

    private val positionFlow = MutableStateFlow(0L)
    private val durationFlow = MutableStateFlow(0L)

    /**
     * Fraction of elapsed over duration, or 0 while the duration is unknown; for example, elapsed
     * 30 000 and duration 60 000 give 0.5.
     */
    private val progress: Float
        get() = if (durationFlow.value == 0L) {
            0f
        } else {
            elapsed * 1f / durationFlow.value
        }

    /**
     * Speed the caller wants; setDatasource reapplies it, and checkSpeed restores it when the
     * native speed differs.
     */
    private val speedFlow = MutableStateFlow(1f)

    /**
     * Current data source wrapper; null until the first setDatasource.
     */
    private var dsRef = AtomicReference<WHPlayerDataSourceWrapper>(null)

    /**
     * Pending seek target in ms, with -1 meaning none; it is set by seekTo and cleared by
     * innerSeekTo only if it still holds the value just applied.
     */
    private val seekDurationRef = AtomicLong(-1)

    /**
     * Position saved by stop(), reported by elapsed after the reload sets positionFlow to 0, and
     * cleared to -1 by the next start.
     */
    @Volatile
    private var stopElapsed = -1L

    /**
     * Runs once on the player thread; every runInScope block joins this job first, so no player
     * call runs before the options and listeners are set.
     */
    private val initJob: Job = scope.launch(playerDispatcher) {
        ijkPlayer.apply {
            setLogEnabled(true)
            setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "enable-accurate-seek", 1)
            setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "fflags", "fastseek")
            setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "framedrop", 1)
            setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "start-on-prepared", 0)
            // timeout
            setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "timeout", 10_000_000)
            setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "reconnect", 0)
            setOption(IjkMediaPlayer.OPT_CATEGORY_CODEC, "skip_loop_filter", 48)
            setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "opensles", 1)
            setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "volume", 100)

            // Turns off video and subtitle streams and display output, as only audio is played.
            setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "vn", 1)
            setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "nodisp", 1)
            setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "sn", 1)

            setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "dns_cache_clear", 1)

            setAudioStreamType(AudioManager.STREAM_MUSIC)

            setListener(this, false)
            // Seeds speedFlow from the native value so later checks start from the real speed.
            speedFlow.value = getSpeed(0f)
        }
    }

    init {
        logger.info(TAG, "init: $id", Throwable())
    }

    /**
     * Queued on the player thread; it restores speedFlow's value when the native speed differs,
     * and runs on render start, on info code 10009 and on resume from pause.
     */
    private fun checkSpeed() = runInScope {
        ijkPlayer.getSpeed(0f).let {
            if (it != speedFlow.value) {
                logger.info(TAG, "checkSpeed: changed $it => ${speedFlow.value}")
                ijkPlayer.setSpeed(speedFlow.value)
            }
        }
    }

    /**
     * Does nothing before preparation; otherwise it signals Loading with code 6, seeks, and clears
     * the pending target only when no newer seekTo has replaced it in the meantime.
     */
    private fun innerSeekTo(duration: Long) = runInScope("seekTo") {
        if (!isPrepared) return@runInScope
        updateState(AudioPlayState.Loading)
        notifyCallbacks(6)
        ijkPlayer.seekTo(duration)
        positionFlow.value = ijkPlayer.currentPosition
        seekDurationRef.compareAndSet(duration, -1)
        logger.debug(TAG, "innerSeekTo: $duration, ${positionFlow.value}")
    }

    /**
     * Applies the speed natively and records it, so later checkSpeed calls keep it.
     */
    private fun innerSetSpeed(speed: Float) = runInScope("setSpeed") {
        logger.info(TAG, "innerSetSpeed: $id $speed")
        ijkPlayer.setSpeed(speed)
        speedFlow.value = speed
    }

    /**
     * Clears stopElapsed, ignores calls while already playing and stops if no data source is set.
     * Before preparation it starts prepareAsync, and onPrepared calls start() again afterwards; a
     * failed prepare reloads the same source and tries once more.
     */
    private fun innerStart() = runInScope("start") {
        logger.info(TAG, "start: $id")
        stopElapsed = -1L
        if (ijkPlayer.isPlaying) {
            logger.info(TAG, "start: $id, already playing just ignored")
            return@runInScope
        }
        val ds = dsRef.get() ?: return@runInScope
        if (!ds.isPrepared) {
            lastStartTime = SystemClock.elapsedRealtime()
            updateState(AudioPlayState.Loading)
            logger.info(TAG, "start: $id prepare first")
            try {
                ijkPlayer.prepareAsync()
                tracingInfoListener?.onGetInfo(setDataSourceTime, ds.resUrl, 1, durationSinceLastStart, 0, "prepare start")
            } catch (ignore: Throwable) {
                logger.info(TAG, "start: $id prepare failed, just retry", ignore)
                setDatasource(dsRef.get().ds)
                try {
                    ijkPlayer.prepareAsync()
                    tracingInfoListener?.onGetInfo(setDataSourceTime, ds.resUrl, 1, durationSinceLastStart, 0, "prepare start")
                } catch (ignore: Throwable) {
                    // Reports error code 1, which onWHError never retries, so the player ends in
                    // Stop.
                    onWHError(null, 1, null)
                    return@runInScope
                }
            }
        }
        // Resuming from pause sends code 3 and queues any pending seek and the speed check before
        // the native start.
        if (stateRef.value == AudioPlayState.Paused) {
            updateState(AudioPlayState.Playing)
            notifyCallbacks(3)
            seekDurationRef.get().takeIf { it > -1 }?.also { duration ->
                innerSeekTo(duration)
            }
            checkSpeed()
            ijkPlayer.start()
            updateState(AudioPlayState.Playing)
            notifyCallbacks(3)
        } else {
            ijkPlayer.start()
            notifyCallbacks(6)
        }
    }

    /**
     * Sends to listeners in a coroutine on scope rather than inline; the returned Job lets
     * onCompletion wait for one code before sending the next.
     */
    private fun notifyCallbacks(state: Int, extra: Any? = null): Job = logger.debug(TAG, "notifyCallbacks: $id $state $extra").let {
        scope.launch {
            stateListeners.values.forEach {
                it.stateChanged(state, extra)
            }
        }
    }

    /**
     * In debug mode, logs whether the caller is on the main thread, with a stack trace; the block
     * then runs on the player thread after initJob finishes.
     */
    private fun runInScope(msg: String? = null, block: suspend () -> Unit): Job {
        if (debugMode && msg != null) {
            logger.info(TAG, "$msg: $id ${Looper.myLooper() == Looper.getMainLooper()}", Throwable())
        }
        return scope.launch(playerDispatcher) {
            initJob.join()
            block()
        }
    }

    /**
     * Passing true detaches all eight callbacks, which release() does before freeing the native
     * player.
     */
    private fun setListener(mediaPlayer: IjkMediaPlayer, release: Boolean) {
        val newListener = if (release) null else this@WHPlayer
        mediaPlayer.setOnPreparedListener(newListener)
        mediaPlayer.setOnTimedTextListener(newListener)
        mediaPlayer.setOnErrorListener(newListener)
        mediaPlayer.setOnWHErrorListener(newListener)
        mediaPlayer.setOnLogListener(newListener)
        mediaPlayer.setOnInfoListener(newListener)
        mediaPlayer.setOnCompletionListener(newListener)
        mediaPlayer.setOnVideoSizeChangedListener(newListener)
    }

    /**
     * Returns the previous state, which stop() uses to decide whether to notify.
     */
    private fun updateState(audioPlayState: AudioPlayState): AudioPlayState {
        logger.info(TAG, "updateState: $audioPlayState")
        return stateRef.getAndUpdate {
            audioPlayState
        }
    }

    override fun addStateListener(tag: String, l: PlayStateListener) {
        logger.info(TAG, "addStateListener: $id $tag")
        stateListeners[tag] = l
    }

    /**
     * No upper clamp: 50 000 ms becomes a seek to 65 000 ms whatever the duration.
     */
    override fun foreAhead() {
        val from = elapsed
        logger.info(TAG, "foreAhead: $id from $from")
        seekTo(from + SKIP_STEP_MS)
    }

    /**
     * Returns at 0 ms and clamps to 0 otherwise; for example, 10 000 ms seeks to max(0, -5 000) =
     * 0.
     */
    override fun foreBack() {
        val from = elapsed
        logger.info(TAG, "foreBack: $id from $from")
        if (from < 1) {
            return
        }
        seekTo(
            Math.max(0L, from - SKIP_STEP_MS)
        )
    }

    /**
     * A pending seek comes first, then the stop position, then the last known position; with a
     * pending seek to 40 000 and a position of 12 000, this reports 40 000.
     */
    override val elapsed: Int get() = (seekDurationRef.get()
        .takeIf { it > -1 }
        ?.also { logger.debug(TAG, "elapsed: $id seek $it") }
        ?: stopElapsed.takeIf { it > -1 }
        ?.also { logger.debug(TAG, "elapsed: $id stop at $it") }
        ?: positionFlow.value)
        .toInt()

    /**
     * Reads the native player directly instead of the cached flows; if that read throws, the
     * result is 0.
     */
    override val playPercent: Float get() = try {
        ijkPlayer.currentPosition * 1.0f / ijkPlayer.duration
    } catch (ignore: Throwable) {
        0f
    }

    /**
     * 任意时长的变速功能
     * 包括：
     * ——加速（大于1）
     * ——减速（小于1）
     * @param speed 变速参数
     */
    override var speed: Float
        get() = speedFlow.value
        set(speed) {
            innerSetSpeed(speed)
        }

    override val state: AudioPlayState get() = stateRef.value

    /**
     * Loading counts as playing, so callers see buffering and seeking as active playback.
     */
    override val isPlaying: Boolean get() = when (stateRef.value) {
        AudioPlayState.Playing,
        AudioPlayState.Loading,
            -> true
        else -> false
    }

    /**
     * Reloads the same data source so a later start prepares it again, and sends code 9, then code
     * 5, waiting on the first so they arrive in that order.
     */
    override fun onCompletion(mp: IMediaPlayer?) {
        logger.info(TAG, "onCompletion: $id ${Thread.currentThread().id}")
        updateState(AudioPlayState.Stop)
        // clear content after completion.
        setDatasource(dsRef.get().ds)
        scope.launch {
            notifyCallbacks(9).join()
            notifyCallbacks(5)
        }
    }

    /**
     * Only logs and claims the error; recovery happens in onWHError.
     */
    override fun onError(mp: IMediaPlayer?, what: Int, extra: Int): Boolean {
        logger.warn(TAG, "onError: $id $what $extra")
        return true
    }

    /**
     * Traces every info code with its extra. Code 701 moves to Loading with code 6. Code 702
     * refreshes the duration and returns to Playing only if still Loading. Code 10009 sets Playing
     * unconditionally.
     */
    override fun onInfo(mp: IMediaPlayer?, what: Int, extra: Int): Boolean {
        logger.info(TAG, "onInfo: $id $what $extra")
        tracingInfoListener?.onGetInfo(setDataSourceTime, dsRef.get()?.resUrl, what, durationSinceLastStart, 0, extra.toString())
        when (what) {
            701 -> {
                updateState(AudioPlayState.Loading)
                notifyCallbacks(6)
            }
            702 -> {
                runInScope {
                    durationFlow.value = ijkPlayer.duration
                    if (stateRef.value == AudioPlayState.Loading) {
                        updateState(AudioPlayState.Playing)
                        notifyCallbacks(1, durationFlow.value)
                    }
                }
            }
            10002 -> {
                tracingInfoListener?.onGetInfo(setDataSourceTime, dsRef.get()?.resUrl, 0, durationSinceLastStart, 0, extra.toString())
                checkSpeed()
            }
            10009 -> {
                runInScope {
                    durationFlow.value = ijkPlayer.duration
                    updateState(AudioPlayState.Playing)
                    notifyCallbacks(1, durationFlow.value)
                }
                checkSpeed()
            }
            else -> {
            }
        }
        return true
    }

    /**
     * Log messages arrive here only as log lines; nothing else reads them.
     */
    override fun onLog(mp: IMediaPlayer?, msg: Message?) {
        msg ?: return
        logger.info(TAG, "onLog: $id ${msg.arg1} ${msg.arg2} ${msg.obj}")
        return
    }

    /**
     * Marks the player prepared, resets retries, sends code 1, applies any pending seek (accepted
     * now that isPrepared is true), then calls start() to begin playback.
     */
    override fun onPrepared(mp: IMediaPlayer?) {
        logger.info(TAG, "onPrepared: $id ${seekDurationRef.get()} ${Thread.currentThread().id}")
        tracingInfoListener?.onGetInfo(setDataSourceTime, dsRef.get()?.resUrl, 2, durationSinceLastStart, 0, "prepared")
        isPrepared = true
        retryCount.set(0)
        updateState(AudioPlayState.Playing)

        notifyCallbacks(1)

        seekDurationRef.get().takeIf { it > -1L }?.also { duration ->
            innerSeekTo(duration)
        }

        start()
    }

    /**
     * Serves as the position tick. The stored position is replaced unless it is 0 to 2000 ms ahead
     * of the player's: stored 10 000 against 9 000 is kept, stored 10 000 against 12 000 is
     * replaced. The tick then sends code 8 with progress.
     */
    override fun onTimedText(mp: IMediaPlayer?, audioClock: Int, text: IjkTimedText?) {
        runInScope {
            if ((positionFlow.value - ijkPlayer.currentPosition) !in 0..notBackTimeRange) {
                positionFlow.value = ijkPlayer.currentPosition
            }
            durationFlow.value = ijkPlayer.duration
            notifyCallbacks(8, progress)
        }
    }

    override fun onVideoSizeChanged(mp: IMediaPlayer?, width: Int, height: Int, sarNum: Int, sarDen: Int) {
        logger.info(TAG, "onVideoSizeChanged: $id $width $height $sarNum $sarDen")
    }

    /**
     * Past 95% progress the error counts as the end (duration 100 000 ms, elapsed 96 000 ms gives
     * 0.96, so Stop with code 5). Other codes except 1 are retried up to three times. Anything
     * else stops with code 4 and goes to errorListener.
     */
    override fun onWHError(mp: IMediaPlayer?, what: Int, extra: String?): Boolean {
        logger.warn(TAG, "onWHError: $id $what $extra ${retryCount.get()}")
        tracingInfoListener?.onGetInfo(setDataSourceTime, dsRef.get()?.resUrl, 0, durationSinceLastStart, what, extra)
        when {
            progress > 0.95f -> {
                updateState(AudioPlayState.Stop)
                notifyCallbacks(5)
            }
            what != 1 && retryCount.incrementAndGet() <= 3 -> {
                updateState(AudioPlayState.Loading)
                notifyCallbacks(6)
                runInScope {
                    // retry playing
                    kotlin.runCatching {
                        // Position and speed are read before the reload, because setDatasource
                        // sets the position flow to 0.
                        val pos = elapsed
                        val speed = speedFlow.value
                        logger.info(TAG, "onWHError: retry start pos=$pos, speed=$speed")
                        // Waits for the reload before starting, so start sees the new wrapper as
                        // unprepared and triggers preparation.
                        setDatasource(dsRef.get().ds).join()
                        innerStart().join()
                        // The reload cleared isPrepared, so this only stores the target, and
                        // onPrepared applies it.
                        seekTo(pos.toLong())
                    }
                        .onSuccess { logger.info(TAG, "onWHError: retry end") }
                        .onFailure {
                            logger.warn(TAG, "onWHError: retry start failed", it)
                            errorListener?.onWHError(mp, what, extra)
                            notifyCallbacks(4)
                        }
                }
            }
            else -> {
                updateState(AudioPlayState.Stop)
                errorListener?.onWHError(mp, what, extra)
                notifyCallbacks(4)
            }
        }
        return true
    }

    /**
     * Acts only from Playing; calls made while Loading, Paused or Idle are logged and dropped.
     */
    override fun pause() {
        runInScope("pause") {
            logger.info(TAG, "pause: $id ${Thread.currentThread().id}")
            if (stateRef.value != AudioPlayState.Playing) {
                logger.info(TAG, "pause: $id not playing just ignored ${stateRef.value}")
                return@runInScope
            }
            ijkPlayer.pause()
            updateState(AudioPlayState.Paused)
            notifyCallbacks(2)
        }
    }

    /**
     * Clears listeners first so no later code reaches them. The native release is posted straight
     * to the executor, so it does not depend on the scope cancelled right after.
     */
    override fun release() {
        logger.info(TAG, "release: $id ${Thread.currentThread().id}")
        stateListeners.clear()
        playerExecutor.execute {
            setListener(ijkPlayer, true)
            ijkPlayer.release()
        }
        scope.cancel()

    }

    override fun removeStateListener(tag: String) {
        logger.info(TAG, "removeStateListener: $id $tag")
        stateListeners.remove(tag)
    }

    /**
     * Always records the target. Before preparation or while paused it only sends code 6, and
     * onPrepared or the resume path applies the target later. It returns false only if something
     * here throws, since innerSeekTo just queues work.
     */
    override fun seekTo(duration: Long): Boolean = try {
        logger.info(TAG, "seekTo: $id ${stateRef.value} ms=$duration")
        seekDurationRef.set(duration)
        if (!isPrepared || stateRef.value == AudioPlayState.Paused) {
            notifyCallbacks(6)
        } else {
            innerSeekTo(duration)
        }
        true
    } catch (t: Throwable) {
        logger.warn(TAG, "seekTo: $id ms=$duration failed", t)
        false
    }

    /**
     * Resets the native player and loads a new wrapper for ds, cancelling the previous wrapper. It
     * sets the position and duration flows to 0, reapplies the wanted speed and returns to Idle;
     * preparation happens only when start is called.
     */
    fun setDatasource(ds: DataSource) = runInScope("setDatasource") {
        setDataSourceTime = SystemClock.elapsedRealtime()
        logger.info(TAG, "setDatasource: $id ${ds::class.qualifiedName} $setDataSourceTime")
        isPrepared = false
        positionFlow.value = 0
        durationFlow.value = 0
        ijkPlayer.reset()
        dsRef.getAndSet(WHPlayerDataSourceWrapper(scope, ds, id))?.cancel()
        dsRef.get().let(ijkPlayer::setDataSource)
        ijkPlayer.setSpeed(speedFlow.value)
        updateState(AudioPlayState.Idle)
    }

    /**
     * Player 独立设置音量
     *
     * @param gain 音量 0～1 0为静音
     */
    override fun setVolume(gain: Float) {
        // Applies the same gain to both channels.
        runInScope("setVolume") {
            logger.info(TAG, "setVolume: $id $gain")
            ijkPlayer.setVolume(gain, gain)
        }
    }

    /**
     * Sets a 200 Hz high-pass and a 20 000 Hz low-pass when open, and passes 0 to both when
     * closed.
     */
    fun setWaveFilter(open: Boolean) = runInScope("setWaveFilter") {
        logger.info(TAG, "setWaveFilter: $open")
        if (open) {
            ijkPlayer.setHighpass(200f)
            ijkPlayer.setLowpass(20000f)
        } else {
            ijkPlayer.setHighpass(0f)
            ijkPlayer.setLowpass(0f)
        }
    }

    override fun start() {
        innerStart()
    }

    /**
     * Saves the position into stopElapsed before stopping, so elapsed keeps reporting it after the
     * reload. It reloads the same source so the next start prepares again, and sends code 4 only
     * if the earlier state was Playing or Paused.
     */
    override fun stop() {
        runInScope("stop") {
            logger.info(TAG, "stop: $id")
            stopElapsed = ijkPlayer.currentPosition
            ijkPlayer.stop()
            val lastState: AudioPlayState = updateState(AudioPlayState.Stop)
            updateState(AudioPlayState.Stop)
            setDatasource(dsRef.get().ds)
            if (lastState == AudioPlayState.Playing || lastState == AudioPlayState.Paused) {
                notifyCallbacks(4)
            }
        }
    }
    override fun needReset() = false
}
