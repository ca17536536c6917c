/*
 * A fixed-height playback row holds an AudioIcon at the start, a weighted range bar in the middle
 * that fades in while playing or paused, and the formatted length at the end. start drives the
 * bar's thumb with a ValueAnimator from the given position to mDuration. stop, or the end of the
 * animator, hides the bar again, while onPaused freezes the thumb at the paused position. User
 * input goes out through actionListener: clicks report the current playing state, and a selection
 * on the bar reports the chosen index and restarts the animation there when playing. mDuration
 * belongs to the AudioStaticPlayLayout superclass and is set through setDuration.
 */
package com.tencent.calvaza.audio.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.core.content.ContextCompat
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.ui.RangeBar
import com.tencent.calvaza.ui.WRRangBar

class AudioStaticMessageLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
        AudioStaticPlayLayout(context, attrs) {

    interface ActionListener {
        /**
         * 播放或者暂停的监听
         * @param isPlaying 正在播放
         */
        fun onPlayOrPause(isPlaying: Boolean)

        /**
         * seek to 某个位置
         * @param position 某个位置
         * @param duration 音频总时长
         */
        fun onSelect(position: Int, duration: Int)
    }

    /**
     * When this is null, clicks and range selections produce no callback.
     */
    var actionListener: ActionListener? = null

    /**
     * onMeasure uses this as an exact height, whatever the parent asks for.
     */
    private val mHeight = context.resources.getDimensionPixelSize(R.dimen.review_audio_min_height)

    /**
     * Holds the progress animator of the latest start; it is cleared before each restart, on pause
     * and on detach.
     */
    private var mValueAnimator: ValueAnimator? = null
    private val mRangeBar: WRRangBar = WRRangBar(context)
    private val mAudioIcon: AudioIcon = AudioIcon(context, 2)
    private val mAudioTimeTv: TextView

    init {
        orientation = HORIZONTAL
        val padding = QMUIDisplayHelper.dp2px(context, 16)
        setPadding(padding, 0, padding, 0)
        gravity = Gravity.CENTER_VERTICAL
        addView(mAudioIcon, LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        // A click only reports the state; this view does not change itself here, and its icon and
        // bar change only through start, stop, onPaused and loading.
        setOnClickListener { _ ->
            actionListener?.onPlayOrPause(isPlaying())
        }
        mRangeBar.setBarColor(ContextCompat.getColor(context, com.tencent.calvaza.ui.R.color.config_color_10_pure_black))
        mRangeBar.setConnectingLineColor(ContextCompat.getColor(context, com.tencent.calvaza.ui.R.color.config_color_gray_6))
        mRangeBar.setActionListener(object : WRRangBar.ActionListener {
            override fun onSelect(rangeBar: RangeBar, left: Int, right: Int, innerObject: Int) {
                if (actionListener == null) {
                    return
                }
                // Reports the right thumb index as the new position.
                actionListener?.onSelect(right, mRangeBar.tickCount)
                if (isPlaying()) {
                    // 如果正在播放则restart
                    QMUIViewHelper.clearValueAnimator(mValueAnimator)
                    // start(right) rebuilds the animator from the selected index. For example,
                    // with mDuration 60 and right 20, it animates 20 to 60 over 40 ms. When not
                    // playing, only the listener is told.
                    start(right)
                }
            }

            override fun onChange(rangeBar: RangeBar, left: Int, right: Int, state: Boolean, innerObject: Int) {}

            override fun isEnabled(): Boolean {
                // Selecting on the bar follows the icon's enabled state, so disabling the icon
                // also locks the bar.
                return  mAudioIcon.isEnabled
            }

        })
        // INVISIBLE rather than GONE keeps the weighted slot's width, so the time text does not
        // shift when the bar fades in or out.
        mRangeBar.visibility = View.INVISIBLE
        // Zero width with weight 1 lets the bar take all the space left between the icon and the
        // time text.
        val lp = LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f)
        lp.rightMargin = QMUIDisplayHelper.dp2px(context, 12)
        lp.leftMargin = lp.rightMargin
        mRangeBar.layoutParams = lp
        addView(mRangeBar)
        mAudioTimeTv = TextView(context)
        mAudioTimeTv.textSize = 13f
        mAudioTimeTv.setTextColor(ContextCompat.getColor(context, com.tencent.calvaza.ui.R.color.config_color_gray_4))
        addView(mAudioTimeTv, LinearLayoutCompat.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        setRadius(0, 0)
        setColor(ContextCompat.getColor(context, com.tencent.calvaza.aidl.R.color.white), ContextCompat.getColor(context, com.tencent.calvaza.aidl.R.color.black))
    }

    private fun toggleRangeBar(show: Boolean) {
        // Visibility is set at the start of a fade-in and at the end of a fade-out, so the alpha
        // change can be seen in both directions.
        mRangeBar.animate().alpha(if (show) 1f else 0f)
                .setDuration(200)
                .withStartAction {
                    if (show) {
                        mRangeBar.visibility = View.VISIBLE
                    }
                }
                .withEndAction {
                    if (!show) {
                        mRangeBar.visibility = View.INVISIBLE
                    }
                }.start()
    }

    override fun loading(position: Int) {
        // Only the icon changes; the bar and any running animator stay as they are.
        mAudioIcon.setToLoading()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        QMUIViewHelper.clearValueAnimator(mValueAnimator)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Width follows the parent's spec; height is always exactly mHeight.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(mHeight, MeasureSpec.EXACTLY))
    }

    override fun onPaused(position: Int) {
        super.onPaused(position)
        mAudioIcon.setToPause()
        // Positions outside 0..mDuration leave the bar and its thumb as they were.
        if (position in 0..this.mDuration) {
            toggleRangeBar(true)
            mRangeBar.setThumbIndices(0, position)
        }
        QMUIViewHelper.clearValueAnimator(mValueAnimator)
    }

    override fun setDuration(mDuration: Int) {
        // An unchanged duration returns early, so a repeated render keeps the thumb where it is.
        if (this.mDuration == mDuration) {
            return
        }
        super.setDuration(mDuration)
        mAudioTimeTv.text = AudioUIHelper.formatAudioLength2(mDuration)
        // One tick per whole unit, counting both ends. For example, mDuration 45 gives 46 ticks
        // indexed 0..45, so a thumb index equals a position.
        mRangeBar.tickCount = mDuration + 1
        mRangeBar.setThumbIndices(0, 0)
    }

    override fun start(position: Int) {
        super.start(position)
        mAudioIcon.setToPlay()
        QMUIViewHelper.clearValueAnimator(mValueAnimator)
        toggleRangeBar(true)
        // The remaining length, which also becomes the animator's duration in milliseconds.
        val left = this.mDuration.toLong() - position
        // A position at or past the end stops at once, which fades the bar out again just after it
        // was shown.
        if (left <= 0) {
            stop()
            return
        }
        mValueAnimator = ValueAnimator.ofInt(position, this.mDuration).apply {
            duration = left
            interpolator = AudioUIHelper.DEFAULT_INTERPOLATOR
            addUpdateListener {
                // While the user drags, animated values are skipped so the thumb stays under the
                // finger; the animator keeps running.
                if (mRangeBar.isUserMoving()) {
                    return@addUpdateListener
                }
                val percent = it.animatedValue as Int
                mRangeBar.setThumbIndices(0, percent)
            }
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    // Reaching mDuration ends playback in the view: the icon goes back to paused
                    // and the bar fades out.
                    stop()
                }
            })
            start()
        }
    }

    override fun stop() {
        super.stop()
        mAudioIcon.setToPause()
        // Fades the bar out but keeps its thumb index.
        toggleRangeBar(false)
    }

    companion object {
        private const val TAG = "AudioStaticMessageLayout"
    }
}
