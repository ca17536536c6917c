/*
 * Draws a rounded background and fills its left part with a highlight whose width tracks the audio
 * position, then strokes a border on top. A ValueAnimator counts milliseconds from the start
 * position up to mDuration, and each frame triggers a redraw. setDuration must come before start:
 * start compares mDuration with the start position, and onDraw divides by it. onPaused freezes the
 * fill at a given position. stop clears the in-progress flag, so onDraw fades the last fill out
 * over EASE_OUT_DURATION by redrawing itself.
 */
package com.tencent.calvaza.audio.view

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.util.AttributeSet
import androidx.annotation.ColorInt
import androidx.core.content.ContextCompat
import com.qmuiteam.qmui.layout.QMUILinearLayout
import com.qmuiteam.qmui.util.AnimatorUtils
import com.qmuiteam.qmui.util.DisplayHelper
import com.tencent.calvaza.audio.player.AudioPlayUi
import com.tencent.calvaza.eink.R

/**
 * 音频播放视图，背景按播放进度填充高亮
 */
open class AudioPlayLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : QMUILinearLayout(context, attrs), AudioPlayUi {

    companion object {
        /**
         * 停止后高亮渐隐的时长，毫秒
         */
        private const val EASE_OUT_DURATION = 200
    }

    /**
     * Null when the top and bottom radii are equal, and one uniform radius is then drawn;
     * otherwise it holds eight values for Path.addRoundRect, with the top corners first and the
     * bottom corners last.
     */
    private var mRadiusArray: FloatArray? = null
    private var mPath = Path() //用来实现部分圆角View的Path
    /**
     * SRC_ATOP paints the highlight only where the background is already drawn in the layer, so
     * the fill keeps the rounded shape.
     */
    private val mSrcATopMode = PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP)
    private val mPaint = Paint().apply {
        isAntiAlias = true
        strokeWidth = 1f
    }
    private var mBorderRect: RectF = RectF()
    private var mTopRadius: Int = 0
    private var mBottomRadius: Int = 0
    /**
     * Kept after playback stops, so the fade redraws the same width.
     */
    private var mCurrentProgressRate: Float = 0f
    private var mBgColor: Int = 0
    private var mHighLightColor: Int = 0
    private var mAnimator: ValueAnimator? = null
    private var mIsInProgress = false
    /**
     * Current playback position in milliseconds, as set by the animator or by onPaused.
     */
    private var mAnimateValue = 0
    private var mDuration = 0L
    /**
     * Set to -1 when no fade has started; otherwise it is the wall-clock time at which the fade
     * began.
     */
    private var mEaseOutStartTime: Long = -1
    private var mBorderColor: Int = 0
    val isPlaying: Boolean
        get() = _isPlaying
    /**
     * When true, the final pass fills instead of stroking and keeps the paint's last color.
     */
    private val mWithOutBorder: Boolean
    private var _isPlaying = false
    // Kotlin callers use the properties, Java and AudioPlayUi the accessor functions below.
    @get:JvmName("audioIdValue") @set:JvmName("audioIdValue")
    var audioId: String? = null
    @get:JvmName("keyValue")
    val key: Int = 0

    override fun getAudioId(): String? = audioId

    override fun setAudioId(audioId: String?) {
        this.audioId = audioId
    }

    override fun getKey(): Int = key
        //不用实现

    init {
        orientation = HORIZONTAL
        // LinearLayout skips onDraw by default, and none of the drawing below would run without
        // this.
        setWillNotDraw(false)
        mBgColor = ContextCompat.getColor(getContext(), R.color.review_quote_background)
        mHighLightColor = ContextCompat.getColor(getContext(), com.tencent.calvaza.ui.R.color.config_color_3_pure_black)
        mBorderColor = ContextCompat.getColor(getContext(), com.tencent.calvaza.ui.R.color.config_color_separator)
        val array = context.obtainStyledAttributes(attrs, R.styleable.AudioPlayLayout, 0, 0)
        val defaultBorderRadius = DisplayHelper.dp2px(context, 5)
        setRadius(array.getDimensionPixelSize(R.styleable.AudioPlayLayout_audio_play_top_left_radius, defaultBorderRadius),
                array.getDimensionPixelSize(R.styleable.AudioPlayLayout_audio_play_bottom_left_radius, defaultBorderRadius))

        // XML attributes override the theme colors read above; each of those colors is only the
        // default.
        mBgColor = array.getColor(R.styleable.AudioPlayLayout_audio_play_bg_color, mBgColor)
        mBorderColor = array.getColor(R.styleable.AudioPlayLayout_audio_play_border_color, mBorderColor)
        mHighLightColor = array.getColor(R.styleable.AudioPlayLayout_audio_play_highlight_color, mHighLightColor)
        mWithOutBorder = array.getBoolean(R.styleable.AudioPlayLayout_without_border, false)
        array.recycle()
    }

    private fun drawRoundRect(canvas: Canvas, rect: RectF, adjustedRadiusArray: FloatArray, paint: Paint) {
        mPath.reset()
        mPath.addRoundRect(rect, adjustedRadiusArray, Path.Direction.CW)
        canvas.drawPath(mPath, paint)
    }

    override fun onDraw(canvas: Canvas) {
        val width = canvas.width
        val height = canvas.height
        // The offscreen layer makes SRC_ATOP blend against this view's background only, not
        // against whatever lies behind the view.
        val saveRc = canvas.saveLayer(0f, 0f, width.toFloat(), height.toFloat(), null, Canvas.ALL_SAVE_FLAG)

        // The 1px inset keeps the 1px border stroke inside the view bounds.
        val inset = 1f
        mBorderRect.set(inset, inset, width.toFloat() - inset, height - inset)
        //背景
        mPaint.color = mBgColor
        mPaint.style = Paint.Style.FILL
        if (mRadiusArray == null) {
            canvas.drawRoundRect(mBorderRect, mTopRadius.toFloat(), mTopRadius.toFloat(), mPaint)
        } else {
            drawRoundRect(canvas, mBorderRect, mRadiusArray!!, mPaint)
        }

        if (mIsInProgress) {
            // Example: 30000 ms of a 60000 ms track gives a rate of 0.5, so on a 400px-wide view
            // progressX is 200.
            mCurrentProgressRate = mAnimateValue * 1F / mDuration
            //播放或暂停中
            val progressX = (mCurrentProgressRate * width).toInt()
            if (progressX > 0) {
                mPaint.color = mHighLightColor
                mPaint.style = Paint.Style.FILL
                mPaint.xfermode = mSrcATopMode
                canvas.drawRect(0f, 0f, progressX.toFloat(), height.toFloat(), mPaint)
                mPaint.xfermode = null
            }
        } else {
            //停止后渐隐
            if (mEaseOutStartTime > 0 && System.currentTimeMillis() - mEaseOutStartTime <= EASE_OUT_DURATION) {
                val progressX = (mCurrentProgressRate * width).toInt()
                if (progressX > 0) {
                    mPaint.color = mHighLightColor
                    mPaint.style = Paint.Style.FILL
                    mPaint.xfermode = mSrcATopMode
                    val alpha = mPaint.alpha
                    // Alpha falls off linearly: with a paint alpha of 255 and 100 ms elapsed, it
                    // is 255 - 255*100/200, which truncates to 127.
                    mPaint.alpha = (alpha - ((System.currentTimeMillis() - mEaseOutStartTime) * alpha).toFloat() / EASE_OUT_DURATION).toInt()
                    canvas.drawRect(0f, 0f, progressX.toFloat(), height.toFloat(), mPaint)
                    mPaint.alpha = alpha
                    mPaint.xfermode = null
                    // Schedules the next frame so the fade keeps going without an animator.
                    postInvalidate()
                }
            } else {
                // Once the fade window has passed, the position is reset, so a later redraw starts
                // from zero.
                mAnimateValue = 0
            }
        }
        // Restoring composites the layer before the border is drawn, so the border is not clipped
        // by SRC_ATOP.
        canvas.restoreToCount(saveRc)

        if (!mWithOutBorder) {
            mPaint.style = Paint.Style.STROKE
            mPaint.color = mBorderColor
        } else {
            mPaint.style = Paint.Style.FILL_AND_STROKE
        }
        if (mRadiusArray == null) {
            canvas.drawRoundRect(mBorderRect, mTopRadius.toFloat(), mTopRadius.toFloat(), mPaint)
        } else {
            drawRoundRect(canvas, mBorderRect, mRadiusArray!!, mPaint)
        }
        super.onDraw(canvas)
    }


    /**
     * 每个audio对象都维护一个唯一识别id
     */
    private var mAudioId: String? = null

    /**
     * 开始播放，可以指定从指定位置开始
     * @param [startPosition] 毫秒
     */
    override fun start(startPosition: Int) {
        // A start position at or beyond mDuration, or a duration that is still 0, goes straight to
        // stop and no animator is created.
        mIsInProgress = true
        AnimatorUtils.cancel(mAnimator)
        if (mDuration - startPosition <= 0) {
            stop()
            return
        }
        _isPlaying = true
        // The animator runs over the remaining milliseconds, so its value matches the real
        // position: with a 60000 ms duration and a start of 15000, it animates 15000 to 60000 over
        // 45000 ms.
        mAnimator = ValueAnimator.ofInt(startPosition, mDuration.toInt()).apply {
            duration = mDuration - startPosition
            interpolator = AudioUIHelper.DEFAULT_INTERPOLATOR
            addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
                override fun onAnimationUpdate(animation: ValueAnimator) {
                    mAnimateValue = animation.animatedValue as Int
                    postInvalidate()
                }
            })
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationEnd(animation: Animator) {
                    // onStop clears the playing flag but leaves mIsInProgress set, so the full
                    // fill stays after a natural end.
                    onStop()
                }

                override fun onAnimationCancel(animation: Animator) {
                }

                override fun onAnimationRepeat(animation: Animator) {
                }

                override fun onAnimationStart(animation: Animator) {
                }

            })
            start()
        }
    }

    /**
     * 重载start为默认从开头播放（position为 0）
     */
    fun start() {
        start(0)
    }

    /**
     * 暂停播放
     * @param [pausePosition] 毫秒
     */
    override fun onPaused(pausePosition: Int) {
        // The in-progress flag stays set, so onDraw keeps showing the frozen fill at
        // pausePosition.
        mIsInProgress = true
        AnimatorUtils.cancel(mAnimator)
        mAnimateValue = pausePosition
        _isPlaying = false
        postInvalidate()
    }

    /**
     * 停止播放
     */
    override fun stop() {
        AnimatorUtils.cancel(mAnimator)
        // Clearing the flag sends onDraw into the fade branch.
        mIsInProgress = false
        onStop()
    }


    protected open fun onStop() {
        // A fade starts only when stopping from the playing state; after onPaused, _isPlaying is
        // already false and the fill disappears at once.
        if (_isPlaying) {
            _isPlaying = false
            mEaseOutStartTime = System.currentTimeMillis()
        }
        AnimatorUtils.cancel(mAnimator)
        postInvalidate()
    }

    override fun loading(loadProgress: Int) {

    }

    /**
     * 设置背景、高亮和边框颜色
     */
    fun setColor(@ColorInt bgColor: Int, @ColorInt highLightColor: Int, @ColorInt borderColor: Int) {
        mBgColor = bgColor
        mHighLightColor = highLightColor
        mBorderColor = borderColor
        // invalidate, unlike postInvalidate used elsewhere, has to be called on the UI thread.
        invalidate()
    }

    /**
     * 设置节目总时长以便计算背景色填充
     */
    open fun setDuration(duration: Long) {
        // Does not redraw; the new value takes effect on the next start and the next onDraw.
        mDuration = duration
    }

    /**
     * 设置圆角半径
     */
    override fun setRadius(topRadius: Int, bottomRadius: Int) {
        mTopRadius = topRadius
        mBottomRadius = bottomRadius
        // With equal radii, onDraw uses the cheaper Canvas.drawRoundRect instead of a Path.
        mRadiusArray = if (topRadius == bottomRadius) {
            null
        } else {
            floatArrayOf(topRadius.toFloat(), topRadius.toFloat(), topRadius.toFloat(), topRadius.toFloat(),
                    bottomRadius.toFloat(), bottomRadius.toFloat(), bottomRadius.toFloat(), bottomRadius.toFloat())
        }
    }
}
