/*
 * Draws a round play/stop button in three layers: a filled circle in the background color, the
 * tinted icon over it, and a circular border on top. The state has two values. Public calls go
 * through setStatus, which animates the icon swap only when the state really changes. Construction
 * and setColors set the static vector without animation, so colors can change without replaying a
 * transition.
 */
package com.tencent.calvaza.audio.view

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.AnimatedVectorDrawable
import android.util.AttributeSet
import android.widget.ImageView
import androidx.annotation.IntDef
import androidx.core.content.ContextCompat
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import com.qmuiteam.qmui.util.QMUIDrawableHelper
import com.tencent.calvaza.eink.R

class AudioSimpleIcon @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
        ImageView(context, attrs) {
    /**
     * Limits mStatus and setStatus to the two companion constants.
     */
    @IntDef(STATUS_STOPPED, STATUS_PLAYING)
    @Retention(AnnotationRetention.RUNTIME)
    private annotation class Status


    /**
     * Holds -1 only until init reads the styled attributes; after that it is always a real color.
     */
    private var mIconColor: Int = -1
    @Status
    private var mStatus: Int = STATUS_STOPPED

    private var mBgColor: Int = -1
    private var mBorderColor: Int = -1
    private val mPaint: Paint
    private val mStrokeWidth: Int

    init {
        // Indices 0, 1 and 2 are positions in the AudioSimpleIcon styleable array, read as the
        // background, border and icon colors, with white, black and black as fallbacks.
        val array: TypedArray = context.obtainStyledAttributes(attrs, R.styleable.AudioSimpleIcon)
        mBgColor = array.getColor(0, ContextCompat.getColor(context, com.tencent.calvaza.aidl.R.color.white))
        mBorderColor = array.getColor(1, ContextCompat.getColor(context, com.tencent.calvaza.aidl.R.color.black))
        mIconColor = array.getColor(2, ContextCompat.getColor(context, com.tencent.calvaza.aidl.R.color.black))
        array.recycle()
        // Shows the static play image, since mStatus starts as STATUS_STOPPED; this step does not
        // need the paint, which is created after it.
        updateImageIcon(false)
        mPaint = Paint()
        mPaint.isAntiAlias = true
        mStrokeWidth = 1
        mPaint.strokeWidth = mStrokeWidth.toFloat()
    }

    private fun setStatus(@Status currentStatus: Int) {
        // A repeated call with the same status returns here, so the transition animation never
        // replays.
        if (mStatus == currentStatus) {
            return
        }
        mStatus = currentStatus
        updateImageIcon(true)
    }

    private fun updateImageIcon(animate: Boolean) {
        val imageId: Int
        val staticImageId: Int
        // The image is the opposite of the state: playing shows the stop image, and stopped shows
        // the play image.
        if (mStatus == STATUS_PLAYING) {
            imageId = R.drawable.icon_audio_anim_stop
            staticImageId = R.drawable.icon_audio_stop
        } else {
            imageId = R.drawable.icon_audio_anim_play
            staticImageId = R.drawable.icon_audio_play
        }
        if (animate) {
            val imgDrawable = context.getDrawable(imageId) as AnimatedVectorDrawable
            // mutate gives this drawable its own state, so the tint does not spread to other users
            // of the same resource.
            val animCompat = imgDrawable.mutate()
            QMUIDrawableHelper.setDrawableTintColor(animCompat, mIconColor)
            setImageDrawable(animCompat)
            imgDrawable.start()
        } else {
            // A null result leaves the current image in place.
            val vdcCompat = VectorDrawableCompat.create(resources, staticImageId, null)
            if (vdcCompat != null) {
                vdcCompat.mutate()
                QMUIDrawableHelper.setDrawableTintColor(vdcCompat, mIconColor)
                setImageDrawable(vdcCompat)
            }
        }
    }

    fun isPlaying() = mStatus == STATUS_PLAYING

    override fun onDraw(canvas: Canvas) {
        // Example: a 40x48 view gives min 40, half 20, minus the 1px stroke, so the radius is 19
        // and the stroke stays inside the view bounds.
        val radius = Math.min(width, height) / 2 - mStrokeWidth
        // 画背景
        mPaint.color = mBgColor
        mPaint.style = Paint.Style.FILL
        canvas.drawCircle(width / 2f, height / 2f, radius.toFloat(), mPaint)
        // Drawn between the two circles, so the icon sits on the fill and under the border.
        super.onDraw(canvas)

        mPaint.color = mBorderColor
        mPaint.style = Paint.Style.STROKE
        canvas.drawCircle(width / 2f, height / 2f, radius.toFloat(), mPaint)

    }

    /**
     * Takes effect at once: the current icon is re-tinted without animation, and invalidate
     * repaints both circles.
     */
    fun setColors(bgColor: Int, stroke: Int, icon: Int) {
        mBorderColor = stroke
        mBgColor = bgColor
        mIconColor = icon
        updateImageIcon(false)
        invalidate()
    }

    fun setToPlay() {
        setStatus(STATUS_PLAYING)
    }

    fun setToStop() {
        setStatus(STATUS_STOPPED)
    }

    /**
     * Each flip goes through setStatus and therefore animates.
     */
    fun toggleStatus() {
        if (mStatus == STATUS_PLAYING) {
            setStatus(STATUS_STOPPED)
        } else {
            setStatus(STATUS_PLAYING)
        }
    }


    companion object {
        private const val STATUS_STOPPED = 1
        private const val STATUS_PLAYING = 2
    }
}
