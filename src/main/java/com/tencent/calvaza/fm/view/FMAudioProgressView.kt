/*
 * Shows playback progress on a range bar whose tick indices are milliseconds, with an elapsed
 * label and a remaining-time label. setDuration must run first: it sizes the bar to duration + 1
 * ticks and resets both labels. start() runs a ValueAnimator from the position to the duration,
 * lasting the remaining milliseconds, and moves the thumb as it goes. onPaused and stop pass the
 * animator to r.c and set the thumb directly. User drags update the labels in onChange; onSelect
 * reports the position to the ActionListener and restarts the animation if playing. mIsEnabled,
 * exposed through the bar listener's isEnabled, is false while loading.
 */
package com.tencent.calvaza.fm.view

import a.a_2

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.annotation.DrawableRes

import com.qmuiteam.qmui.c.r
import com.tencent.calvaza.audio.player.AudioPlayUi
import com.tencent.calvaza.audio.view.AudioUIHelper
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.ui.RangeBar
import com.tencent.calvaza.ui.WRRangBar

class FMAudioProgressView @JvmOverloads constructor(
        context: Context,
        attrs:AttributeSet? = null
        ) : RelativeLayout(context, attrs), AudioPlayUi {

    private val mCurrentTimeTextView: TextView by a_2.y(this, R.id.fm_audio_progress_current_time)
    private val mTimeLeftTextView: TextView by a_2.y(this, R.id.fm_audio_progress_time_left)
    @get:JvmName("rangeBarView")
    private val rangeBar: WRRangBar by a_2.y(this, R.id.fm_audio_progress_range)
    /**
     * Milliseconds; after setDuration, index mDuration is the bar's last tick.
     */
    private var mDuration = 0
    private var isPlaying = false
    /**
     * Set false by loading, and set true by start and onPaused. stop leaves it unchanged.
     */
    private var mIsEnabled = false
    private var mValueAnimator: ValueAnimator? = null
    private var mActionListener:ActionListener? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.fm_audio_progress_view, this, true)
        mCurrentTimeTextView
                .compoundDrawablePadding = resources.getDimensionPixelSize(R.dimen.lecture_downloaded_icon_padding)
        rangeBar.setActionListener(object : WRRangBar.ActionListener {
            override fun onChange(rangeBar: RangeBar,
                                  thumbIndex: Int,
                                  endIndex: Int,
                                  fromUser: Boolean,
                                  tickIndex: Int) {
                // Both labels use the index rounded down to a whole second. For example, endIndex
                // 65432 shows 65000 elapsed, and with a duration of 200000 the remaining label is
                // "-" plus 135000 formatted.
                mCurrentTimeTextView.text = AudioUIHelper
                        .formatAudioLength2(getSecondPrecisionValue(endIndex).toLong())
                mTimeLeftTextView.text = getTimeLeft(getSecondPrecisionValue(endIndex))
            }

            override fun onSelect(rangeBar: RangeBar, thumbIndex: Int, endIndex: Int, tickIndex: Int) {
                // Without a listener, nothing happens here, not even the restart.
                mActionListener?.let{
                    it.onSelect(endIndex, this@FMAudioProgressView.rangeBar.tickCount)
                    //if it was playing, restart playing from the select position
                    if (isPlaying) {
                        r.c(mValueAnimator)
                        this@FMAudioProgressView.start(endIndex)
                    }
                }?: return
            }

            override fun isEnabled(): Boolean {
                return mIsEnabled
            }
        })


        //offset of `CurrentTimeTextView` , `TimeLeftTextView`
        val thumbHalfWidth = (rangeBar.thumbIcon?.intrinsicWidth ?: 0)/2
        (mCurrentTimeTextView.layoutParams as LayoutParams)
                .leftMargin = thumbHalfWidth
        //update time string
        mCurrentTimeTextView.text = AudioUIHelper.formatAudioLength2(0)
        (mTimeLeftTextView.layoutParams as LayoutParams)
                .rightMargin = thumbHalfWidth
    }

    /**
     * AudioPlayUi stubs: the key is always 0, there is no audio id, and setAudioId ignores its
     * input.
     */
    override fun getKey(): Int {
        return 0
    }

    override fun getAudioId(): String? {
        return null
    }

    override fun setAudioId(audioId: String?) {
    }


    fun isPlaying(): Boolean {
        return isPlaying
    }

    fun setThumbIcon(@DrawableRes resId:Int) {
        rangeBar.setThumbIcon(resId)
    }

    override fun loading(position: Int) {
        mIsEnabled = false
    }

    override fun start(position: Int) {
        r.c(mValueAnimator)
        mIsEnabled = true
        // Clamped into 0..mDuration. For example, -50 becomes 0, and 250000 with a duration of
        // 200000 becomes 200000, which leaves 0 remaining and goes to stop().
        val realPosition: Int = Math.max(0, position).coerceAtMost(mDuration)
        rangeBar.setThumbIndices(0, realPosition)
        val durationLeft = mDuration - realPosition
        if (durationLeft <= 0) {
            stop()
            return
        }
        // For example, position 30000 with duration 200000 animates values 30000 to 200000 over
        // 170000 ms.
        mValueAnimator = ValueAnimator.ofInt(realPosition, mDuration)
        mValueAnimator?.let{
            val duration: Long = if (durationLeft < 0) {
                0
            } else {
                durationLeft.toLong()
            }
            it.duration = duration
            it.interpolator = AudioUIHelper.DEFAULT_INTERPOLATOR
            it.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
                override fun onAnimationUpdate(animation: ValueAnimator) {
                    // Skipped while the user drags, so the animation does not pull the thumb away
                    // from the finger.
                    if (rangeBar.isUserMoving) return
                    // Capped at tickCount - 1, the last valid index.
                    val ticks: Int = Math.min(
                            animation?.animatedValue as Int,
                            rangeBar.tickCount - 1
                    )
                    rangeBar.setThumbIndices(0, ticks)
                }
            })
            it.addListener(object : AnimatorListenerAdapter() {
                // Reaching the end resets the thumb to 0 and clears isPlaying through stop().
                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    stop()
                }
            })
            it.start()
        }
        // isPlaying is set only after the animator has started; the early stop() path leaves it
        // false.
        isPlaying = true
    }

    override fun onPaused(position: Int) {
        r.c(this@FMAudioProgressView.mValueAnimator)
        // Capped only from above; a negative position is passed through unchanged.
        val trackPos = Math.min(position, mDuration)
        rangeBar.setThumbIndices(0, trackPos)
        isPlaying = false
        mIsEnabled= true
    }

    override fun stop() {
        r.c(this@FMAudioProgressView.mValueAnimator)
        // The thumb returns to the start rather than staying at its last position.
        rangeBar.setThumbIndices(0, 0)
        isPlaying = false
    }

    fun release() {
        stop()
    }

    /**
     * For example, 200000 gives 200001 ticks (indices 0..200000), and the remaining label becomes
     * "-" plus 200000 formatted.
     */
    fun setDuration(durationMs: Int) {
        mDuration = durationMs
        rangeBar.tickCount = durationMs + 1
        rangeBar.setThumbIndices(0, 0)
        mTimeLeftTextView.text = getTimeLeft(0)
    }

    fun setActionListener(actionListener: ActionListener) {
        mActionListener = actionListener
    }

    /**
     * Stops the animator so it does not keep running after the view leaves the window.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        stop()
    }

    private fun getTimeLeft(currentTime: Int): String {
        // Remaining time is mDuration minus currentTime, shown with a leading minus sign.
        return "-" + AudioUIHelper.formatAudioLength2((mDuration - currentTime).toLong())
    }

    private fun getSecondPrecisionValue(value: Int): Int {
        // Integer division truncates before floor runs. For example, 65432 / 1000 is 65, giving
        // 65000.
        return (Math.floor((value / 1000).toDouble()) * 1000).toInt()
    }

    /**
     * The view passes the selected tick index as time and the tick count (duration + 1) as max.
     */
    interface ActionListener {
        /**
         * in millisecond
         */
        fun onSelect(time: Int, max: Int)
    }

    fun getRangeBar(): WRRangBar {
        return rangeBar
    }

}
