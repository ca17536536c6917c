/*
 * WRSeekBar draws a horizontal seek bar: a rounded track, a progress fill, and a child thumb view
 * that slides along the track. Progress is an integer from 0 to tickCount. When the user is not
 * dragging, onDraw places the thumb from the progress through a QMUIViewOffsetHelper. While the
 * thumb is dragged, touch deltas move that offset and the progress is computed back from it.
 * Callback receives start, change, stop-moving and stop-touch events in that order.
 * onCreateThumbView runs during construction, and the thumb it returns must also be a View.
 */
package com.tencent.calvaza.home.storyFeed.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import androidx.annotation.UiThread
import androidx.compose.runtime.internal.StabilityInferred
import androidx.core.content.ContextCompat
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.qmuiteam.qmui.util.QMUIViewOffsetHelper
import org.jetbrains.anko.dimen
import org.jetbrains.anko.dip
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

@Suppress("unused")
@UiThread
@SuppressLint("ClickableViewAccessibility")
@StabilityInferred(parameters = 0)
open class WRSeekBar @JvmOverloads constructor(context: Context) : FrameLayout(context) {
    /**
     * Changing barHeight also requests layout, because onMeasure uses barHeight as the minimum
     * content height.
     */
    var barHeight: Int = dimen(com.tencent.calvaza.qr.R.dimen.seekbar_height)
        set(value) {
            if (field != value) {
                field = value
                requestLayout()
                invalidate()
            }
        }
    private val barPaint = Paint().apply {
        style = Paint.Style.FILL
        isAntiAlias = true
    }

    /**
     * The colour setters only invalidate, since colours do not change the bar's size.
     */
    var barNormalColor = ContextCompat.getColor(context, com.tencent.qbar.R.color.black_4)
        set(value) {
            if (field != value) {
                field = value
                invalidate()
            }
        }
    var barProgressColor = ContextCompat.getColor(context, com.tencent.qbar.R.color.black)
        set(value) {
            if (field != value) {
                field = value
                invalidate()
            }
        }

    /**
     * Clamps the current progress to the new range and re-renders the thumb without calling the
     * callback. For example, progress 80 with tickCount set to 50 becomes progress 50.
     */
    open var tickCount: Int = 100
        set(value) {
            if (field != value) {
                field = value
                safeSetProgress(max(0, min(value, currentProgress)))
                invalidate()
            }
        }

    /**
     * The distance in pixels (2dp) that the finger must move from the down point before a drag
     * starts.
     */
    private val touchSlop by lazy {
        dip(2)
    }

    /**
     * Changed only through safeSetProgress, which also keeps the thumb's label in sync.
     */
    var currentProgress: Int = 0
        private set

    val thumbView: IThumbView
    private val thumbViewOffsetHelper: QMUIViewOffsetHelper

    /**
     * [isMoving] 是在真正拖动的时候才会变成 true；
     */
    private var isThumbTouched: Boolean = false
    /**
     * downTouchX anchors the slop check, and lastTouchX gives the delta between successive move
     * events.
     */
    private var downTouchX: Int = 0
    private var lastTouchX: Int = 0

    /**
     * Becomes true only after the thumb was pressed and the finger passed touchSlop. While it is
     * true, onDraw leaves the thumb where the finger put it and setProgress is ignored.
     */
    var isMoving: Boolean = false
        private set

    /**
     * The distance the thumb can travel: content width minus the thumb's margins and width. For
     * example, width 300, padding 10 on each side, margin 0 and thumb 80 give 200.
     */
    private val maxThumbOffset: Int
        get() = width - paddingLeft - paddingRight - thumbView.leftRightMargin * 2 - (thumbView as View).width

    var callback: Callback? = null

    init {
        // FrameLayout skips onDraw unless this is cleared, and the track and fill are drawn there.
        setWillNotDraw(false)
        setClipToPadding(false)

        thumbView = onCreateThumbView()
        // The offset helper and addView both need a View, so any other thumb is rejected here.
        if (thumbView !is View) {
            throw IllegalArgumentException("thumbView must be a instance of View")
        }

        thumbViewOffsetHelper = QMUIViewOffsetHelper(thumbView as View)
        addView(thumbView as View)
        thumbView.render(currentProgress, tickCount)
    }

    /**
     * onStopMoving and onStopTouch have empty default bodies, so implementers only need the first
     * two methods.
     */
    interface Callback {
        fun onProgressChange(seekBar: WRSeekBar, progress: Int, tickCount: Int, fromUser: Boolean)

        fun onStartTouch(seekBar: WRSeekBar, progress: Int, tickCount: Int, hitThumb: Boolean)

        fun onStopMoving(seekBar: WRSeekBar, progress: Int, tickCount: Int) {}

        fun onStopTouch(seekBar: WRSeekBar, progress: Int, tickCount: Int) {}
    }

    /**
     * The default thumb is a WRSeekThumbView with a fixed width and height taken from dimension
     * resources.
     */
    protected open fun onCreateThumbView(): IThumbView {
        return WRSeekThumbView(context).apply {
            layoutParams = FrameLayout.LayoutParams(
                dimen(com.tencent.calvaza.eink.R.dimen.lecture_header_control_seekbar_thumb_width),
                dimen(com.tencent.calvaza.eink.R.dimen.lecture_header_control_seekbar_thumb_height)
            )
        }
    }

    /**
     * Hit test in this view's coordinates against the thumb's current bounds. A thumb that is not
     * VISIBLE never counts as hit.
     */
    protected open fun isThumbViewTouched(thumbView: View, x: Float, y: Float): Boolean =
        thumbView.visibility == View.VISIBLE &&
                thumbView.left <= x &&
                thumbView.right >= x &&
                thumbView.top <= y &&
                thumbView.bottom >= y

    /**
     * render is called each time the progress is set, onPress on press and release, and
     * leftRightMargin insets the thumb on both sides (default 0).
     */
    interface IThumbView {
        fun render(progress: Int, tickCount: Int)

        fun onPress(pressed: Boolean)

        val leftRightMargin: Int get() = 0
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        val left = paddingLeft.toFloat()
        val right = (width - paddingRight).toFloat()
        // Centres the bar in the content area. For example, height 40, no padding and barHeight 4
        // give top 18 and bottom 22.
        val top = (paddingTop + (height - paddingTop - paddingBottom - barHeight) / 2f)
        val bottom = top + barHeight
        // A radius of half the bar height makes both ends fully round.
        val circleRadius = (barHeight / 2f)

        // draw normal bar
        barPaint.color = barNormalColor
        drawRoundRect(
            canvas,
            left,
            top,
            right,
            bottom,
            circleRadius,
            circleRadius,
            barPaint
        )

        // The fraction of the range that is filled, e.g. 25 / 100 = 0.25.
        val progressPercent = currentProgress.toFloat() / tickCount
        barPaint.color = barProgressColor

        val thumbViewView = thumbView as? View
        // With no visible thumb, the fill width is proportional to the progress alone.
        if (thumbViewView == null || thumbViewView.visibility != VISIBLE) {
            drawRoundRect(
                canvas,
                left,
                top,
                left + (right - left) * progressPercent,
                bottom,
                circleRadius,
                circleRadius,
                barPaint
            )
            return
        }

        // While dragging, the touch handler owns the offset, so it is not overwritten from the
        // progress.
        if (!isMoving) {
            thumbViewOffsetHelper.leftAndRightOffset = (progressPercent * maxThumbOffset).toInt()
        }

        // The fill ends at the thumb's centre, so it follows the thumb during a drag.
        drawRoundRect(
            canvas,
            left,
            top,
            (thumbViewView.right + thumbViewView.left) / 2F,
            bottom,
            circleRadius,
            circleRadius,
            barPaint
        )
    }

    private fun drawRoundRect(canvas: Canvas, left: Float, top: Float, right: Float, bottom: Float, rx: Float, ry: Float, paint: Paint) {
        canvas.drawRoundRect(left, top, right, bottom, rx, ry, paint)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        // layout thumbView
        (thumbView as? View)?.run {
            // The thumb is laid out at its starting position and centred vertically. Its
            // horizontal position comes from the offset helper.
            val left = this@WRSeekBar.paddingLeft + thumbView.leftRightMargin
            val top = this@WRSeekBar.paddingTop + (b - t - this@WRSeekBar.paddingTop - this@WRSeekBar.paddingBottom - this.measuredHeight) / 2
            layout(left, top, left + this.measuredWidth, top + this.measuredHeight)
        }
        // Lets the helper apply its stored offset again after the base layout.
        thumbViewOffsetHelper.onViewLayout()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // If the content is shorter than the bar, measures again with an exact height of barHeight
        // plus vertical padding.
        if (measuredHeight < barHeight) {
            super.onMeasure(
                widthMeasureSpec, MeasureSpec.makeMeasureSpec(barHeight + paddingTop + paddingBottom, MeasureSpec.EXACTLY)
            )
        }
    }

    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        // Takes every touch from the children, so this view alone handles taps and drags,
        // including those on the thumb.
        return true
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!isEnabled) {
            return false
        }
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                lastTouchX = event.x.toInt()
                downTouchX = lastTouchX
                // A touch outside the thumb still reports onStartTouch with hitThumb false, but it
                // can never start a drag.
                isThumbTouched = isThumbTouched(event.x, event.y)
                if (isThumbTouched) {
                    thumbView.onPress(true)
                }
                callback?.onStartTouch(this, currentProgress, tickCount, isThumbTouched)
                return true
            }
            MotionEvent.ACTION_MOVE -> {
                var dx = event.x.toInt() - lastTouchX
                lastTouchX = event.x.toInt()

                // On the move that starts a drag, touchSlop is taken off dx in the direction of
                // motion.
                if (!isMoving && isThumbTouched &&
                    abs(lastTouchX - downTouchX) > touchSlop) {
                    isMoving = true
                    dx = if (dx > 0) {
                        dx - touchSlop
                    } else {
                        dx + touchSlop
                    }
                }

                if (isMoving) {
                    // Once dragging, stops parents from taking over the gesture.
                    QMUIViewHelper.safeRequestDisallowInterceptTouchEvent(this, true)
                    val trueMaxThumbOffset = maxThumbOffset
                    val currentOffset = thumbViewOffsetHelper.leftAndRightOffset
                    // Keeps the offset within 0..maxThumbOffset, so the thumb stays on the track.
                    thumbViewOffsetHelper.leftAndRightOffset =
                        max(0, min(trueMaxThumbOffset, currentOffset + dx))

                    calculateByThumbPosition()
                    callback?.onProgressChange(this, currentProgress, tickCount, fromUser = true)
                    invalidate()
                }
                return true
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                // Both up and cancel end the gesture. onStopMoving fires only if a drag happened,
                // while onStopTouch always fires.
                lastTouchX = -1
                QMUIViewHelper.safeRequestDisallowInterceptTouchEvent(this, false)
                if (isMoving) {
                    calculateByThumbPosition()
                    isMoving = false
                    invalidate()
                    callback?.onStopMoving(this, currentProgress, tickCount)
                }
                if (isThumbTouched) {
                    isThumbTouched = false
                    thumbView.onPress(false)
                }
                callback?.onStopTouch(this, currentProgress, tickCount)
            }
            else -> return super.onTouchEvent(event)
        }
        return true
    }

    private fun calculateByThumbPosition() {
        val thumbViewView = thumbView as? View ?: return
        // Maps the offset to a fraction and rounds to the nearest tick. For example, offset 100
        // over a span of 200 with tickCount 100 gives (0.5 × 100 + 0.5) → 50.
        val progressPercent = thumbViewOffsetHelper.leftAndRightOffset.toFloat() / (
                width - paddingLeft - paddingRight - thumbViewView.width)
        safeSetProgress(
            max(
                0, min(tickCount, (progressPercent * tickCount + 0.5f).toInt())
            )
        )
    }

    /**
     * Programmatic update: ignored during a drag so the finger wins, clamped to 0..tickCount, and
     * reported with fromUser false only when the value changes.
     */
    open fun setProgress(progress: Int) {
        if (isMoving) {
            return
        }
        val newProgress = max(0, min(tickCount, progress))
        if (currentProgress != newProgress) {
            safeSetProgress(newProgress)
            callback?.onProgressChange(this, newProgress, tickCount, false)
            invalidate()
        }
    }

    /**
     * Updates the stored progress and the thumb label, but fires no callback and does not redraw.
     */
    private fun safeSetProgress(progress: Int) {
        currentProgress = progress
        thumbView.render(progress, tickCount)
    }

    private fun isThumbTouched(x: Float, y: Float): Boolean {
        return isThumbViewTouched(thumbView as? View ?: return false, x, y)
    }
}
