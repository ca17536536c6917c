/*
 * A horizontal LinearLayout that paints its own rounded background and one-pixel border and
 * records a play state for an audio player's callbacks. The constructor reads the corner radii and
 * two colors from the AudioPlayLayout attributes, falling back to 5dp and two resource colors.
 * setRadius stores either one shared radius or an eight-value per-corner array, and onDraw picks
 * its drawing path from that. loading, start, onPaused and stop only change mCurrentState, which
 * isPlaying reads; none of them redraw the view.
 */
package com.tencent.calvaza.audio.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.widget.LinearLayout

import androidx.core.content.ContextCompat

import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.tencent.calvaza.audio.player.AudioPlayUi
import com.tencent.calvaza.eink.R

open class AudioStaticPlayLayout @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null) : LinearLayout(context, attributeSet), AudioPlayUi {
    private val mPath = Path()
    private val mPaint: Paint
    private val mBorderRect: RectF
    private var mBgColor: Int = 0
    private var mBorderColor: Int = 0

    /**
     * Holds one of the STATE_ constants and starts as STATE_PAUSE (0); loading counts as not
     * playing.
     */
    private var mCurrentState: Int = 0
    // Kotlin callers use the property, Java and AudioPlayUi the accessor functions.
    @get:JvmName("audioIdValue") @set:JvmName("audioIdValue")
    var audioId: String? = null

    override fun getAudioId(): String? = audioId

    override fun setAudioId(audioId: String?) {
        this.audioId = audioId
    }
    /**
     * Protected so subclasses can read it; here only setDuration writes it and nothing reads it.
     */
    protected var mDuration: Int = 0
    private var mTopRadius: Int = 0
    private var mBottomRadius: Int = 0
    /**
     * Null when both radii are equal, and onDraw then draws with mTopRadius alone; otherwise it
     * holds eight floats.
     */
    private var mRadiusArray: FloatArray? = null

    companion object {
        const val STATE_PAUSE = 0
        const val STATE_LOADING = 1
        const val STATE_PLAY = 2
    }

    init {
        orientation = HORIZONTAL
        // LinearLayout skips onDraw by default, so without this line the background and border
        // would never be painted.
        setWillNotDraw(false)
        mPaint = Paint()
        mPaint.isAntiAlias = true
        mPaint.strokeWidth = 1f
        mBorderRect = RectF()
        mBgColor = ContextCompat.getColor(getContext(), R.color.audio_blue_color_1)
        mBorderColor = ContextCompat.getColor(getContext(), R.color.audio_blue_color_2)
        // The TypedArray must be recycled, which happens once every attribute has been read.
        val ta = context.obtainStyledAttributes(attributeSet, R.styleable.AudioPlayLayout, 0, 0)
        val defaultDpSize = QMUIDisplayHelper.dp2px(context, 5)
        // For example, top_radius 8dp with no bottom_radius gives two different radii, so the
        // per-corner array is built.
        setRadius(ta.getDimensionPixelSize(R.styleable.AudioPlayLayout_top_radius, defaultDpSize),
                ta.getDimensionPixelSize(R.styleable.AudioPlayLayout_bottom_radius, defaultDpSize))
        // Colors from the XML attributes override the resource defaults set just above; when an
        // attribute is absent, the default is kept.
        mBgColor = ta.getColor(R.styleable.AudioPlayLayout_bg_color, mBgColor)
        mBorderColor = ta.getColor(R.styleable.AudioPlayLayout_border_color, mBorderColor)
        ta.recycle()
    }

    /**
     * Reuses the single mPath so drawing allocates nothing; reset clears the previous frame's
     * shape first.
     */
    private fun drawRoundRect(canvas: Canvas, rect: RectF, radiusArray: FloatArray, paint: Paint) {
        mPath.reset()
        mPath.addRoundRect(rect, radiusArray, Path.Direction.CW)
        canvas.drawPath(mPath, paint)
    }

    fun isPlaying(): Boolean {
        return mCurrentState == STATE_PLAY
    }

    /**
     * 开始loading,形状和pause状态一样
     *
     * @param pred 预留参数
     */
    override fun loading(pred: Int) {
        mCurrentState = STATE_LOADING
    }

    override fun onDraw(canvas: Canvas) {
        val canvasWidth = canvas.width
        val canvasHeight = canvas.height

        // Insets the rect by one pixel so the 1px stroke is not clipped at the edges; a 100x40
        // canvas gives the rect (1,1,99,39).
        mBorderRect.set(1f, 1f, (canvasWidth - 1).toFloat(), (canvasHeight - 1).toFloat())
        mPaint.color = mBgColor
        mPaint.style = Paint.Style.FILL
        // Fill is drawn before stroke so the border lies on top of the background; both passes use
        // the same rect and radii.
        if (mRadiusArray == null) {
            canvas.drawRoundRect(mBorderRect, mTopRadius.toFloat(), mTopRadius.toFloat(), mPaint)
        } else {
            drawRoundRect(canvas, mBorderRect, mRadiusArray!!, mPaint)
        }
        mPaint.style = Paint.Style.STROKE
        mPaint.color = mBorderColor
        if (mRadiusArray == null) {
            canvas.drawRoundRect(mBorderRect, mTopRadius.toFloat(), mTopRadius.toFloat(), mPaint)
        } else {
            drawRoundRect(canvas, mBorderRect, mRadiusArray!!, mPaint)
        }
        super.onDraw(canvas)
    }

    /**
     * 暂停播放
     *
     * @param pred 预留参数
     */
    override fun onPaused(pred: Int) {
        mCurrentState = STATE_PAUSE
    }

    fun setColor(bgColor: Int, borderColor: Int) {
        mBgColor = bgColor
        mBorderColor = borderColor
        // invalidate schedules a redraw so the new colors are painted at the next onDraw.
        invalidate()
    }

    /**
     * set init duration
     *
     * @param duration 音频总时长
     */
    open fun setDuration(duration: Int) {
        mDuration = duration
    }

    /**
     * set border radius
     *
     * @param topRadius    top radius
     * @param bottomRadius bottom radius
     */
    fun setRadius(topRadius: Int, bottomRadius: Int) {
        mTopRadius = topRadius
        mBottomRadius = bottomRadius
        // In Path.addRoundRect the array holds x/y pairs for the top-left, top-right, bottom-right
        // and bottom-left corners. The first four values are the top corners and the last four the
        // bottom ones; top 10 and bottom 0 give [10,10,10,10,0,0,0,0].
        mRadiusArray = if (topRadius == bottomRadius)
            null
        else
            floatArrayOf(topRadius.toFloat(), topRadius.toFloat(), topRadius.toFloat(), topRadius.toFloat(), bottomRadius.toFloat(), bottomRadius.toFloat(), bottomRadius.toFloat(), bottomRadius.toFloat())
    }

    /**
     * 开始播放
     *
     * @param pred 预留参数
     */
    override fun start(pred: Int) {
        mCurrentState = STATE_PLAY
    }

    /**
     * 音频播放完毕时的回调，layout状态恢复
     */
    override fun stop() {
        mCurrentState = STATE_PAUSE
    }

    /**
     * Always returns 0.
     */
    override fun getKey(): Int {
        return 0
    }
}
