/*
 * Draws an audio-playing icon as an animated drawable. A vector icon is drawn first, then vertical
 * bars are drawn over its lower part. While the animation runs, five bars change height according
 * to the base class's loop progress, each with its own phase and scale. When stopped, two bars are
 * drawn at a fixed height. `start` and `stop` switch the icon tint and bar paint between a play
 * colour and a normal colour before passing control to the base class.
 */
package com.tencent.calvaza.reader.container.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import androidx.core.content.ContextCompat
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIDrawableHelper
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.ui.base.WRAnimateDrawable
import kotlin.math.abs
import kotlin.math.sin

class MPTTSPlayingDrawable(val context: Context) : WRAnimateDrawable() {
    /**
     * The icon is mutated so that tinting it does not change other drawables loaded from the same
     * resource.
     */
    private val drawable = QMUIDrawableHelper.getVectorDrawable(context, R.drawable.icon_topbar_audio_active)
            ?.mutate()?.apply {
                setBounds(0, 0, intrinsicWidth, intrinsicHeight)
            }

    private val mPaint = Paint().apply {
        style = Paint.Style.FILL
    }
    private val mDensity = QMUIDisplayHelper.getDensity(context)
    private val mLineWidthFloat = 1.5f * mDensity
    private val mLineWidth = mLineWidthFloat.toInt()
    private val mLineOneLeft: Int = (6f * mDensity).toInt()
    private val mLineTwoLeft: Int = (8.5f * mDensity).toInt()
    private val mLineOneRight: Int = (16.5 * mDensity).toInt()
    private val mLineTwoRight: Int = (14f * mDensity).toInt()
    /**
     * This centres the middle bar horizontally. For a 48px-wide icon at density 2, it gives 24 -
     * 1.5 = 22.5, which truncates to 22.
     */
    private val mLineCenter: Int = (1f * (drawable?.intrinsicWidth ?: 0) / 2f
            - mLineWidthFloat / 2).toInt()

    /**
     * Bars are centred vertically 6dp above the bottom of the icon.
     */
    private val mCenterY = (drawable?.intrinsicHeight ?: 0) - (6 * mDensity)

    private val mMaxHalfHeight = mDensity * 4f
    private val mMinHalfHeight = mDensity * 1f
    private val mStopHalfHeight = mDensity * 3f

    private val mLineOneLeftStart = 10f
    private val mLineTwoLeftStart = 100f
    private val mLineCenterStart = 90f
    private val mLineTwoRightStat = 60f
    private val mLineOneRightStart = 145f

    private val mNormalColor = ContextCompat.getColor(context, com.tencent.calvaza.qr.R.color.config_color_gray_3)
    private val mPlayColor = ContextCompat.getColor(context, com.tencent.calvaza.qr.R.color.config_color_blue)

    /**
     * Each bar is `mLineWidth` wide and extends by `halfHeight` above and below `mCenterY`.
     */
    private fun draw(canvas: Canvas, left: Float, halfHeight: Float) {
        canvas.drawRect(left, mCenterY - halfHeight, left + mLineWidth, mCenterY + halfHeight, mPaint)
    }

    // Half height of a bar, swinging between min and max along a sine of the phase (degrees) plus progress
    private fun progressValue(start: Float, progress: Float, radio: Float) =
            (mMinHalfHeight + (mMaxHalfHeight - mMinHalfHeight) * abs(sin(Math.toRadians((start + 180 * progress).toDouble()))).toFloat()) * radio


    override fun getIntrinsicHeight(): Int = drawable?.intrinsicHeight ?: 0

    override fun getIntrinsicWidth(): Int = drawable?.intrinsicWidth ?: 0

    override fun onDrawProgress(canvas: Canvas, progress: Float) {
        drawable?.draw(canvas)
        if (isRunning) {
            // The start angles keep the bars out of step, and the last argument scales each bar's
            // height. For example, at density 2 and progress 0, the centre bar has phase 90°, sine
            // 1, and half height 8. At progress 0.5 its angle is 180°, so it shrinks to the
            // minimum of 2.
            draw(canvas, mLineOneLeft.toFloat(), progressValue(mLineOneLeftStart, progress, 0.33f))
            draw(canvas, mLineOneRight.toFloat(), progressValue(mLineTwoLeftStart, progress, 0.33f))
            draw(canvas, mLineCenter.toFloat(), progressValue(mLineCenterStart, progress, 1.0f))
            draw(canvas, mLineTwoRight.toFloat(), progressValue(mLineTwoRightStat, progress, 0.66f))
            draw(canvas, mLineTwoLeft.toFloat(), progressValue(mLineOneRightStart, progress, 0.66f))
        } else {
            // When stopped, only the two outer bars are drawn, at a fixed 3dp half height.
            draw(canvas, mLineOneLeft.toFloat(), mStopHalfHeight)
            draw(canvas, mLineOneRight.toFloat(), mStopHalfHeight)
        }
    }

    override fun getOpacity(): Int = PixelFormat.UNKNOWN

    override fun setAlpha(alpha: Int) {
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
    }

    override fun onOneLoopFinish() {
    }

    override fun start() {
        // A second `start` call while the drawable is already running returns here, so it does not
        // restart the animation.
        if (isRunning) return
        QMUIDrawableHelper.setDrawableTintColor(drawable, mPlayColor)
        mPaint.color = mPlayColor

        super.start()
    }

    override fun stop() {
        QMUIDrawableHelper.setDrawableTintColor(drawable, mNormalColor)
        mPaint.color = mNormalColor
        super.stop()
    }

    /**
     * Length of one animation loop as used by the base class. Progress spans one loop, which moves
     * each bar's angle by 180°.
     */
    override fun getDuration(): Long = 400
}
