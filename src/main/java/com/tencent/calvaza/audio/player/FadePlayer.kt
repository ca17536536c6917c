/*
 * Wraps another player and adds timed volume fades to start and pause. Queries, seeks, volume and
 * listeners are forwarded unchanged. The fading overloads create a FadeTask that steps the inner
 * volume on the main looper, and each start, pause or stop first cancels the current task. This
 * keeps only one fade writing volume at a time.
 */
package com.tencent.calvaza.audio.player

import android.os.Handler
import android.os.Looper
import android.view.animation.DecelerateInterpolator
import android.view.animation.Interpolator
import kotlin.math.min

class FadePlayer(private val mInner: AudioPlayer) : AudioPlayer {
    private var mFadeTask: FadeTask? = null

    override fun addStateListener(tag: String, l: PlayStateListener) {
        mInner.addStateListener(tag, l)
    }

    /**
     * Cancellation only sets a flag; an already posted run still fires but returns at once.
     */
    fun cancelFade() {
        mFadeTask?.cancel()
        mFadeTask = null
    }

    override val elapsed: Int
        get() = mInner.elapsed

    override val state: AudioPlayState
        get() = mInner.state

    override val isPlaying: Boolean
        get() = mInner.isPlaying

    /**
     * Fades from 'from' to 'to' while still playing, then pins the volume at 'to' and pauses the
     * inner player.
     */
    fun pause(fadeOutMill: Int, from: Float, to: Float) {
        cancelFade()
        mFadeTask = FadeTask(fadeOutMill, from, to, Runnable {
            mInner.setVolume(to)
            mInner.pause()
            mFadeTask = null
        })
        mFadeTask?.start()
    }

    override fun removeStateListener(tag: String) {
        mInner.removeStateListener(tag)
    }

    override fun seekTo(duration: Long): Boolean {
        return mInner.seekTo(duration)
    }

    override fun setVolume(gain: Float) {
        mInner.setVolume(gain)
    }

    /**
     * Volume is set to 'from' before starting so playback begins at the fade's starting level,
     * then rises toward 'to'.
     */
    fun start(fadeInMill: Int, from: Float, to: Float) {
        cancelFade()
        mInner.setVolume(from)
        mInner.start()
        mFadeTask = FadeTask(fadeInMill, from, to, Runnable {
            mInner.setVolume(to)
            mFadeTask = null
        })
        mFadeTask?.start()
    }

    override fun stop() {
        cancelFade()
        mInner.stop()
    }

    override fun pause() {
        cancelFade()
        mInner.pause()
    }

    override fun start() {
        cancelFade()
        mInner.start()
    }

    // Moves the inner player's volume from mFrom to mTo over mDuration milliseconds.
    private inner class FadeTask(
            private val mDuration: Int,
            private val mFrom: Float,
            private val mTo: Float,
            private val mTaskOnComplete: Runnable?
    ) : Runnable {
        /**
         * Run on the main looper every 20 ms until done or canceled. The timing baseline is fixed
         * when the task is built, not when start is called, so the first step already reflects
         * that gap.
         */
        private var mCanceled: Boolean = false
        private val mFadeInterval: Long = 20L
        private val mFadeHandler = Handler(Looper.getMainLooper())
        private val mStartTime = System.currentTimeMillis()
        private val mInterpolator: Interpolator = DecelerateInterpolator()

        fun cancel() {
            mCanceled = true
        }

        override fun run() {
            if (mCanceled) {
                return
            }
            val now = System.currentTimeMillis()
            // The completion check comes before the division below, so a zero or negative duration
            // finishes on the first run without dividing by zero.
            if (now - mStartTime >= mDuration) {
                mInner.setVolume(mTo)
                mTaskOnComplete?.run()
            } else {
                val time = min((now - mStartTime).toFloat() / mDuration.toFloat(), 1.toFloat())
                // DecelerateInterpolator maps t to 1 - (1 - t)^2, so fading from 0 to 1 over 1000
                // ms gives a volume of 0.75 at 500 ms: quick at first, then slower.
                val value = mFrom + mInterpolator.getInterpolation(time) * (mTo - mFrom)
                mInner.setVolume(value)
                mFadeHandler.postDelayed(this, mFadeInterval)
            }
        }

        fun start() {
            mFadeHandler.postDelayed(this, mFadeInterval)
        }
    }
}
