/*
 * A progress seek bar that the audio player drives through the AudioPlayUi callbacks loading,
 * start, onPaused and stop. Each callback updates the playing and loading flags and pushes a
 * position through setProgress, which divides lecture progress by the account's playback speed and
 * leaves TTS progress as it is. start also polls the elapsed time of the id given to setAudioId
 * through audioPlayContextGetter, and onPaused and stop end that polling. Setting tickCount
 * resizes the thumb to fit the formatted length.
 */
package com.tencent.calvaza.lecture.view

import android.content.Context
import com.qmuiteam.qmui.arch.h
import com.tencent.calvaza.accountservice.model.AccountSettingManager
import com.tencent.calvaza.audio.context.AudioPlayContext
import com.tencent.calvaza.audio.player.AudioPlayUi
import com.tencent.calvaza.audio.view.AudioUIHelper
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.home.storyFeed.view.IntervalHelper
import com.tencent.calvaza.home.storyFeed.view.WRSeekBar
import com.tencent.calvaza.home.storyFeed.view.WRSeekThumbView
import org.jetbrains.anko.g_2
import rx.android.schedulers.AndroidSchedulers

class BookLectureSeekBar(context: Context): WRSeekBar(context), AudioPlayUi, g_2 {
    /**
     * Reused across playbacks: start arms it, and onPaused and stop stop it; loading leaves it
     * running.
     */
    private val intervalHelper = IntervalHelper(100L, AndroidSchedulers.mainThread())
    /**
     * Read on every polling tick, so a getter set or replaced after start still takes effect; a
     * null getter or null context gives progress 0.
     */
    var audioPlayContextGetter: (() -> AudioPlayContext?)? = null
    private var isTTS: Boolean = false
    var mIsInPlaying: Boolean = false
    var mIsInLoading: Boolean = false
    private var mAudioId: String? = null

    // Lecture progress is scaled by the current playback speed
    private fun getReviewPlayRealTime(progress: Int): Int =
            (progress / AccountSettingManager.getInstance().audioPlaySpeed).toInt()

    /**
     * Uses the large thumb dimension when the formatted text is longer than five characters, and
     * changes layout params and invalidates only when the chosen width differs from the current
     * one.
     */
    private fun updateThumbWith(tickCount: Int) {
        val formatedText = AudioUIHelper.formatAudioLength2(tickCount)
        val currentWidth = (thumbView as WRSeekThumbView).layoutParams.width
        val width = if (formatedText.length > 5) {
            h.a(context,R.dimen.lecture_header_control_seekbar_thumb_width_large)
        } else {
            h.a(context, R.dimen.lecture_header_control_seekbar_thumb_width)
        }
        if (currentWidth != width) {
            (thumbView as WRSeekThumbView).layoutParams.width = width
            postInvalidate()
        }
    }

    fun setIsTTS(isTTS: Boolean) {
        this.isTTS = isTTS
    }

    override fun loading(progress: Int) {
        mIsInPlaying = false
        mIsInLoading = true
        this.setProgress(progress)
    }

    override fun onPaused(progress: Int) {
        mIsInPlaying = false
        mIsInLoading = false
        this.intervalHelper.stop()
        this.setProgress(progress)
    }

    override fun setAudioId(audioId: String?) {
        this.mAudioId = audioId
    }

    /**
     * Every progress path, polling included, goes through here; e.g. lecture progress 3000 at
     * speed 2 is shown as 1500, while TTS progress 3000 stays 3000.
     */
    override fun setProgress(progress: Int) {
        super.setProgress(if (isTTS) progress else getReviewPlayRealTime(progress))
    }

    override var tickCount: Int
        get() = super.tickCount
        set(tickCount) {
            super.tickCount = tickCount
            this.updateThumbWith(tickCount)
        }

    override fun start(progress: Int) {
        mIsInPlaying = true
        mIsInLoading = false
        this.setProgress(progress)

        this.intervalHelper.interval {
            val progress = audioPlayContextGetter?.invoke()?.getAudioElapsed(mAudioId) ?: 0
            this.setProgress(progress)
        }
    }

    /**
     * Polling stops first; then, for lecture audio only, a bar whose progress equals tickCount is
     * reset to 0, while TTS keeps its last position.
     */
    override fun stop() {
        this.intervalHelper.stop()
        mIsInPlaying = false
        mIsInLoading = false

        if (!this.isTTS && tickCount == currentProgress) {
            this.setProgress(0)
        }
    }

    /**
     * Never returns null: an unset id comes back as an empty string.
     */
    override fun getAudioId(): String? = mAudioId ?: ""

    override val loggerTag: String get() = h.a(this as g_2)

    override fun getKey(): Int {
        return 0
    }

}
