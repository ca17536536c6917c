/*
 * Renders a horizontal progress bar with three layers: a faint full-width track drawn in
 * dispatchDraw, a gradient fill view, and a draggable pill-shaped thumb that shows text. Touch
 * events go to a ViewDragHelper, which lets only the thumb be dragged and clamps it between the
 * left padding and the right edge. Each drag step slides the fill so it ends at the thumb's left
 * edge, cancels any running animation and reports the thumb's left to the listener. startAnimation
 * moves the thumb linearly toward the right edge. A release is reported 300 ms later, and only if
 * no new drag has begun in that time.
 */
package com.tencent.calvaza.lecture.view

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.util.Log
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import androidx.core.view.ViewCompat
import com.qmuiteam.qmui.arch.h
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton
import com.tencent.calvaza.ui.R
import com.tencent.calvaza.ui._WRFrameLayout
import com.tencent.calvaza.ui.base.ViewDragHelper
import com.tencent.calvaza.util.WRUIUtil
import org.jetbrains.anko.g_2
import org.jetbrains.anko.j.a

/**
 * 可拖动的播放进度条
 */
class LecturePlayerRangBar(context: Context, attrs: AttributeSet?): _WRFrameLayout(context, attrs),g_2 {
    /**
     * Used when building the view in code, with no XML attributes.
     */
    constructor(context: Context) : this(context,null)

    /**
     * onViewMove gets the thumb's left coordinate in this view's pixels on every drag step, and
     * onViewRelease gets called once a drag has settled.
     */
    interface Listener {
        fun onViewMove(view:View,pos:Int)
        fun onViewRelease()
    }

    /**
     * Holds the animator from the latest startAnimation so that a drag can cancel it; it stays
     * null until the first call.
     */
    var viewAnimator: ValueAnimator? = null

    /**
     * Assigned by initEvent from init, so onInterceptTouchEvent and onTouchEvent can rely on it
     * being set.
     */
    private lateinit var mDragger: ViewDragHelper

    private val barHeight = h.b(context,2)

    /**
     * True from the first position change of a drag until that drag is released; the delayed
     * release check reads it.
     */
    internal var misMoving = false

    var listener: Listener? = null

    /**
     * The fill is a left-to-right gradient between two color resources, with corner radius set to
     * half the bar height.
     */
    private val gradientDrawable: GradientDrawable by lazy {
        GradientDrawable().apply {
            orientation = GradientDrawable.Orientation.LEFT_RIGHT
            // GradientDrawable has no setRadius, so this rounds the bar itself
            setRadius(barHeight / 2)
            val colors = intArrayOf(
                    androidx.core.content.a.a(context, R.color.gradient_blue_left),
                    androidx.core.content.a.a(context, R.color.gradient_blue_right)
            )
            setColors(colors)
        }
    }

    private val buttonDrawable: com.qmuiteam.qmui.widget.roundwidget.a by lazy {
        com.qmuiteam.qmui.widget.roundwidget.a().apply {
            setColor(androidx.core.content.a.a(context, R.color.config_color_75_pure_black))
            a(true)
        }
    }

    /**
     * Paint for the full-length track that sits behind the fill and the thumb.
     */
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = androidx.core.content.a.a(context,R.color.config_color_5_pure_black)
    }
    /**
     * The track's left edge stays 0; onMeasure sets the other edges.
     */
    private val rect = RectF(0f,0f,0f,0f)

    internal val drawableView: View
    internal val suspendView: QMUIRoundButton

    init {

        // The fill is as wide as this view, so a translationX of (thumb left - width) puts its
        // right edge at the thumb. The start value of -Float.MAX_VALUE keeps it off screen until
        // the first drag or animation places it.
        drawableView = org.jetbrains.anko.b_2.h_3.g().invoke(a.a(a.a(this), 0)).apply {
            background = gradientDrawable
            translationX = -Float.MAX_VALUE

        }.also { a.a(this, it) }.lparams(FrameLayout.LayoutParams.MATCH_PARENT, barHeight) {
            gravity = Gravity.CENTER_VERTICAL
        }

        // The thumb fills the full height and is sized to its text, and it starts at the left.
        suspendView =  QMUIRoundButton(context).apply {
            background = buttonDrawable
            setTextColor(androidx.core.content.a.a(context, com.tencent.calvaza.aidl.R.color.config_color_white))
            typeface = WRUIUtil.WRTypeface.getTypeFace(WRUIUtil.WRTypeface.Din_Medium)
            text = "00:31 / 30:21"
            val w = h.b(context,12)
            setPadding(w,0,w,0)
            gravity = Gravity.CENTER_VERTICAL
        }.also { a.a(this, it) }.lparams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT) {

        }
        // Must run in init so mDragger exists before the first touch event arrives.
        initEvent()
    }


    private fun initEvent(){
        mDragger = ViewDragHelper.create(this, 1.0f, 1,
        object : ViewDragHelper.Callback() {
            override fun tryCaptureView(child: View, pointerId: Int): Boolean {
                // Only the thumb can be captured; touches elsewhere never start a drag.
                return child == suspendView
            }

            override fun getViewHorizontalDragRange(child: View): Int {
                return if (child == suspendView) measuredWidth - suspendView.width - paddingLeft else 0
            }

            override fun getViewVerticalDragRange(child: View): Int {
                return if (child == suspendView) 1 else 0
            }

            override fun onViewPositionChanged(changedView: View, left: Int, top: Int,
                                               dx: Int, dy: Int) {

                if (Log.isLoggable(loggerTag, Log.INFO)){
                    "LecturePlayerRangBar, left: $left, top: $top, dx: $dx, dy: $dy".toString()
                }

                // Set before the listener runs, so a release posted earlier sees that a new drag
                // has started.
                misMoving = true

                // Example: with width 1000 and left 300, translationX is -700, so the fill covers
                // 0 to 300.
                drawableView.translationX = (left - measuredWidth).toFloat()
                // A user drag takes priority over a running animation, so the two never move the
                // thumb at the same time.
                viewAnimator?.cancel()
                listener?.onViewMove(suspendView,left)
            }

            override fun clampViewPositionHorizontal(child: View, left: Int, dx: Int): Int {
                // Example: with width 1000, thumb width 120 and padding 0, the bound is 880, so
                // -20 becomes 0 and 950 becomes 880.
                val rightBound = measuredWidth - suspendView.width - paddingLeft
                return Math.min(Math.max(left, paddingLeft), rightBound)
            }

            override fun onViewReleased(releasedChild: View, xvel: Float, yvel: Float) {
                misMoving = false
                super.onViewReleased(releasedChild, xvel, yvel)
                // If the thumb is grabbed again within 300 ms, misMoving becomes true and this
                // release is dropped; only the later release reports.
                postDelayed({
                    if (!misMoving) {
                        listener?.onViewRelease()
                    }
                }, 300)
            }
        })
    }

    /**
     * The track is drawn before the children so that the fill and the thumb paint over it.
     */
    override fun dispatchDraw(canvas: Canvas) {
        canvas.drawRoundRect(rect,barHeight/2f,barHeight/2f,paint)
        super.dispatchDraw(canvas)
    }

    override val loggerTag: String
        get() = h.a(this)

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        return mDragger.shouldInterceptTouchEvent(ev)
    }

    /**
     * Built from the spec sizes before super runs. Example: with height 40 and barHeight 4, the
     * track spans y 18 to 22.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = View.MeasureSpec.getSize(widthMeasureSpec)
        val height = View.MeasureSpec.getSize(heightMeasureSpec)

        rect.top = height/2f - barHeight/2f
        rect.right = width.toFloat()
        rect.bottom = rect.top + barHeight

        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    /**
     * Returning true keeps the move and up events of the gesture coming to the drag helper.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        mDragger.processTouchEvent(event)
        return true
    }

    /**
     * The distance is measured from the thumb's current left to the right edge. Example: with
     * width 1000, left 200 and thumb width 120, it travels 680 px over the given duration.
     */
    fun startAnimation(duration:Long) {
        // offsetLeftAndRight is relative, so each frame applies only the change since the last
        // integer value.
        var lastAnimatedValue = 0

        val animator = ValueAnimator.ofFloat(0f, (measuredWidth - suspendView.left - suspendView.width).toFloat()).apply {
            this.duration = duration
        }

        animator.addUpdateListener {
            if (Log.isLoggable(loggerTag,Log.INFO)){
                "LecturePlayerRangBar animate value: ${it.animatedValue}; suspendView.left = ${suspendView.left}".toString()
            }
            // Both values are truncated, so the offsets add up exactly to the truncated total and
            // never drift.
            val diff = (it.animatedValue as Float).toInt() - lastAnimatedValue
            lastAnimatedValue = (it.animatedValue as Float).toInt()
            ViewCompat.offsetLeftAndRight(suspendView, diff)

            // Uses the same formula as a drag, so the fill keeps pace with the animated thumb.
            drawableView.translationX = (suspendView.left-measuredWidth).toFloat()
        }

        animator.interpolator = LinearInterpolator()

        animator.start()
        viewAnimator = animator
    }
}
