/*
 * Plays a data source on its own thread through a streaming AudioTrack, while start, pause, stop
 * and seek are called from other threads. start() from a resting state sets Loading and spawns
 * playLoop(). That loop opens the source, builds the provider and the track, then publishes the
 * track and switches to Playing, unless stop() came first. State changes and the published track
 * are guarded by one lock; the loop waits on that lock while paused and checks for stop and for a
 * pending seek before each read. The loop's finally block stops and releases the track and closes
 * the provider and the source, whether playback ended, failed or was stopped.
 */
package com.tencent.calvaza.audio.player.track

import android.media.AudioFormat
import android.media.AudioManager
import android.media.AudioTrack
import android.util.Log

import com.tencent.calvaza.audio.LogUtils
import com.tencent.calvaza.audio.player.AudioInfo
import com.tencent.calvaza.audio.player.AudioPlayState
import com.tencent.calvaza.audio.player.AudioPlayer
import com.tencent.calvaza.audio.player.PlayStateListener
import com.tencent.calvaza.audio.player.exo.upstream.DataSource

import java.util.concurrent.ConcurrentHashMap

/**
 * Plays one data source through an android.media.AudioTrack: the provider made by the factory
 * turns the source's bytes into PCM (decoded audio by default), a play thread writes it to the
 * track. Listeners get the state codes 1 (started, extra = duration in ms when known), 2 (paused),
 * 3 (resumed), 4 (stopped), 5 (reached the end), 8 (progress, extra = played fraction) and every
 * PCM block. A gain storage, when set, gives the gain applied as the track's volume.
 */
class TrackPlayer @JvmOverloads constructor(
    private val dataSource: DataSource,
    private val providerFactory: ProviderFactory = ExtractProvider.sFactory,
) : AudioPlayer {

    /**
     * Guards changes to mState and the published track; the paused play loop waits on it, and
     * start() and stop() wake it.
     */
    private val lock = Object()
    /**
     * Keyed by tag, so adding a listener under a tag already present replaces the old one.
     */
    private val listeners = ConcurrentHashMap<String, PlayStateListener>()

    @Volatile
    private var mState: AudioPlayState = AudioPlayState.Idle

    @Volatile
    private var gainStorage: GainStorage? = null

    /**
     * The caller's volume, multiplied by the stored gain in applyVolume().
     */
    @Volatile
    private var volume = 1f

    /**
     * Target in ms, set by seekTo() on any thread and taken once by the play loop; -1 means none.
     */
    @Volatile
    private var pendingSeekMs = -1L

    @Volatile
    private var elapsedMs = 0L

    @Volatile
    private var percent = 0f

    private var playThread: Thread? = null
    /**
     * Set only by the play loop, under the lock, once its track is built; null before and after
     * playback.
     */
    private var track: AudioTrack? = null

    fun setGainStorage(storage: GainStorage?) {
        gainStorage = storage
        applyVolume()
    }

    override val isPlaying: Boolean
        get() = mState == AudioPlayState.Playing

    override val elapsed: Int
        get() = elapsedMs.toInt()

    override val state: AudioPlayState
        get() = mState

    override val playPercent: Float
        get() = percent

    override fun addStateListener(tag: String, l: PlayStateListener) {
        listeners[tag] = l
    }

    override fun removeStateListener(tag: String) {
        listeners.remove(tag)
    }

    override fun setVolume(gain: Float) {
        volume = gain
        applyVolume()
    }

    private fun applyVolume() {
        // A stored gain of 1.5 and a volume of 0.8 give 1.2, which is then clamped into
        // 0..AudioTrack.getMaxVolume(). With no track yet nothing is set; playLoop() applies the
        // value once the track exists.
        val gain = (gainStorage?.gain ?: 1f) * volume
        track?.setVolume(gain.coerceIn(0f, AudioTrack.getMaxVolume()))
    }

    private fun notifyState(state: Int, extra: Any? = null) {
        // Runs on the calling thread: the caller's thread for pause and stop, the play thread for
        // start, progress and end.
        listeners.values.forEach { it.stateChanged(state, extra) }
    }

    override fun start() {
        synchronized(lock) {
            when (mState) {
                // Resuming wakes the play loop waiting on the lock.
                AudioPlayState.Paused -> {
                    mState = AudioPlayState.Playing
                    track?.play()
                    lock.notifyAll()
                    notifyState(3)
                    return
                }
                AudioPlayState.Playing, AudioPlayState.Loading -> return
                else -> Unit
            }
            // Any other state starts a fresh play thread; a previous thread still finishing keeps
            // its own local track.
            mState = AudioPlayState.Loading
            val thread = Thread({ playLoop() }, "TrackPlayer")
            playThread = thread
            thread.start()
        }
    }

    override fun pause() {
        synchronized(lock) {
            if (mState != AudioPlayState.Playing) return
            mState = AudioPlayState.Paused
            track?.pause()
        }
        notifyState(2)
    }

    override fun stop() {
        val wasActive: Boolean
        synchronized(lock) {
            // Only a running player reports stop (4); stopping an idle player is silent.
            wasActive = mState == AudioPlayState.Playing || mState == AudioPlayState.Paused || mState == AudioPlayState.Loading
            mState = AudioPlayState.Stop
            // Wakes a paused loop so it sees Stop; the interrupt below also breaks a wait or a
            // sleep.
            lock.notifyAll()
        }
        playThread?.interrupt()
        playThread = null
        if (wasActive) {
            notifyState(4)
        }
    }

    override fun release() {
        // stop() runs first, so listeners still get code 4 before they are removed.
        stop()
        listeners.clear()
    }

    /** Asks the play loop to move to the time (ms); false when the player isn't running. */
    override fun seekTo(duration: Long): Boolean {
        // While Loading, the target is kept and applied once the loop starts reading.
        if (mState == AudioPlayState.Idle || mState == AudioPlayState.Stop) {
            return false
        }
        pendingSeekMs = duration
        return true
    }

    private fun playLoop() {
        var provider: AudioProvider? = null
        var audioTrack: AudioTrack? = null
        try {
            dataSource.open()
            dataSource.prepare()
            provider = providerFactory.createProvider(dataSource)
            val info: AudioInfo = provider.prepare()
            val channelMask = if (info.channelCount == 2) AudioFormat.CHANNEL_OUT_STEREO else AudioFormat.CHANNEL_OUT_MONO
            // A format of 0 from the provider is taken as 16-bit PCM, and any channel count other
            // than 2 plays as mono.
            val encoding = if (info.audioFormat == 0) AudioFormat.ENCODING_PCM_16BIT else info.audioFormat
            var bufferSize = AudioTrack.getMinBufferSize(info.sampleRate, channelMask, encoding)
            // getMinBufferSize returns a negative error code for unsupported settings. The
            // fallback is 0.2 s of 16-bit audio, so 44100 Hz stereo gives 35280 bytes.
            if (bufferSize <= 0) {
                bufferSize = info.sampleRate * info.channelCount * 2 / 5
            }
            if (gainStorage?.increaseBuffer() == true) {
                bufferSize *= 2
            }
            @Suppress("DEPRECATION")
            audioTrack = AudioTrack(AudioManager.STREAM_MUSIC, info.sampleRate, channelMask, encoding, bufferSize, AudioTrack.MODE_STREAM)
            synchronized(lock) {
                // A stop during loading wins: the track is never published, and the finally block
                // releases it.
                if (mState == AudioPlayState.Stop) return
                track = audioTrack
                mState = AudioPlayState.Playing
            }
            applyVolume()
            audioTrack.play()
            notifyState(1)
            val buf = ByteArray(bufferSize)
            while (true) {
                synchronized(lock) {
                    // While paused, the loop sleeps on the lock until start() or stop() calls
                    // notifyAll.
                    while (mState == AudioPlayState.Paused) {
                        lock.wait()
                    }
                }
                if (mState == AudioPlayState.Stop || Thread.currentThread().isInterrupted) {
                    return
                }
                val seek = pendingSeekMs
                if (seek >= 0) {
                    pendingSeekMs = -1L
                    // Flushing drops the PCM queued for the old position before the provider
                    // jumps.
                    audioTrack.flush()
                    provider.seek(seek)
                }
                val read = provider.readPCMData(buf, buf.size)
                if (read < 0) {
                    break
                }
                // Zero means no PCM is ready yet, so the loop polls every 5 ms.
                if (read == 0) {
                    Thread.sleep(5)
                    continue
                }
                // In stream mode, write blocks while the track's buffer is full, which paces the
                // loop to playback speed.
                audioTrack.write(buf, 0, read)
                elapsedMs = provider.offset()
                percent = provider.offsetPercent()
                // buf is refilled on the next pass, so a listener that keeps the bytes must copy
                // them.
                listeners.values.forEach { it.onPCMRead(buf, read, elapsedMs) }
                notifyState(8, percent)
            }
            synchronized(lock) {
                if (mState == AudioPlayState.Stop) return
                // Going back to Idle lets a later start() play again on a new thread; a stop in
                // the meantime suppresses the end events.
                mState = AudioPlayState.Idle
            }
            percent = 1f
            notifyState(8, 1f)
            notifyState(5)
        } catch (e: InterruptedException) {
            // stopped while waiting
        } catch (e: Throwable) {
            LogUtils.log(Log.ERROR, TAG, "play failed ${dataSource.description()}: $e")
            synchronized(lock) {
                // A failure is reported as a stop (4), with the exception as the extra.
                if (mState != AudioPlayState.Stop) mState = AudioPlayState.Stop
            }
            notifyState(4, e)
        } finally {
            synchronized(lock) {
                // The track is cleared only if it is still this loop's track, since a newer loop
                // may have published its own.
                if (track === audioTrack) track = null
            }
            try {
                // AudioTrack.stop() throws on a track that is not properly initialized, and an
                // error here must not skip the release.
                audioTrack?.stop()
            } catch (ignore: Throwable) {
            }
            audioTrack?.release()
            try {
                // The provider and then the source are closed, each with its own failure swallowed
                // so the next close still runs.
                provider?.close()
            } catch (ignore: Throwable) {
            }
            try {
                dataSource.close()
            } catch (ignore: Throwable) {
            }
        }
    }

    override fun toString(): String = "TrackPlayer(state=$mState, source=${dataSource.description()})"

    companion object {
        private const val TAG = "TrackPlayer"
    }
}
