/*
 * Defers building the real AudioPlayer until the first start(), when a nested player is created
 * from the file at the mAudioId path. Calls made before then are stored in fields: listeners, a
 * pending seek and the volume. start() replays them onto the new player in that order, then starts
 * it. mIsStop is set by pause and stop and cleared only when start resumes an existing player, and
 * isPlaying reads it first.
 */
package com.tencent.calvaza.audio.player

import android.content.Context
import java.io.File
import java.util.concurrent.ConcurrentHashMap

abstract class UIRelatedPlayer(protected val mContext: Context,
                               protected val mAudioId: String, ui: AudioPlayUi) : AudioPlayer {
    protected val mPlayUi: AudioPlayUi = AudioPlayUiWrapper.wrap(ui, mAudioId)
    protected var mPlayer: AudioPlayer? = null
    /**
     * Keyed by tag, so adding a listener under an existing tag replaces the earlier one.
     */
    protected var mStateListeners: ConcurrentHashMap<String, PlayStateListener> = ConcurrentHashMap()
    protected var mPostSeek: Long = 0L
    protected var mVolume = 1.0f
    protected var mIsStop = false


    override fun addStateListener(tag: String, l: PlayStateListener) {
        mStateListeners[tag] = l
    }

    override fun pause() {
        mIsStop = true
        mPlayer?.pause()
    }


    override fun seekTo(duration: Long): Boolean {
        if (mPlayer == null) {
            // remembered and applied once the nested player is created
            mPostSeek = duration
            return true
        }
        return mPlayer?.seekTo(duration) ?: false
    }

    override val elapsed: Int get() {
        return mPlayer?.elapsed ?: 0
    }


    override fun removeStateListener(tag: String) {
        mStateListeners.remove(tag)
        mPlayer?.removeStateListener(tag)
    }

    override fun setVolume(gain: Float) {
        mPlayer?.setVolume(gain)
        mVolume = gain
    }

    override val isPlaying: Boolean get() {
        // Before any nested player exists and without a stop, this reports true.
        return !mIsStop && (mPlayer?.isPlaying ?: true)
    }

    override val state: AudioPlayState get() = mPlayer?.state ?: AudioPlayState.Idle

    override fun stop() {
        mIsStop = true
        mPlayer?.stop()
    }

    protected abstract fun createNestedPlayer(file: File): AudioPlayer

    override fun start() {
        // After the first successful start, later starts only clear the stop flag and resume the
        // same nested player.
        if (mPlayer != null) {
            mIsStop = false
            mPlayer?.start() //播放
            return
        }
        val file = File(mAudioId)
        // If the path is missing or is a directory, no player is created and nothing plays; a
        // later start() tries again.
        if (file.exists() && !file.isDirectory) {
            mPlayer = createNestedPlayer(file)

            for ((key, value) in mStateListeners) {
                mPlayer?.addStateListener(key, value)
            }


            mPlayer?.let {
                // With no pending seek, this seeks to 0. Resetting mPostSeek keeps an old position
                // from being applied again.
                it.seekTo(mPostSeek)
                mPostSeek = 0
            }
            mPlayer?.setVolume(mVolume)

            mPlayer?.start()

        }
    }
}
