/*
 * Adds pinch and double-tap zoom, panning and fling to a ZoomableView, which feeds it touch events
 * and calls scaleCanvas and restoreCanvas around its drawing. Gesture listeners turn touches into
 * changes of scaleFactor, transX and transY. scrollBy first lets the view's container scroll
 * vertically and keeps only the rest as translation, clamped by correctTranslateXY. smoothScaleTo
 * animates scale and translation together, and isScaling stays true while it runs. Every change to
 * scaleFactor or isScaling reports the new zoom state back to the view.
 */
package com.tencent.calvaza.reader.container.view

import android.animation.Animator
import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.animation.DecelerateInterpolator
import android.widget.Scroller
import com.tencent.calvaza.reader.container.touch.TouchInterface

class ReaderScaleTouchHandler(context: Context, private val zoomView: ZoomableView) : TouchInterface {
    /**
     * Set once a gesture begins in zoom state and kept until the next ACTION_DOWN, ACTION_UP or
     * ACTION_CANCEL. While set, interceptTouch claims the rest of the gesture.
     */
    private var interceptTouchEvent: Boolean = false

    var scaleFactor: Float = 1.0f
        /**
         * Also recomputes the lowest allowed translation, the part of the zoomed content that lies
         * past the view. Example: width 1000 at scale 2 gives minTransX = 1000 - 2000 = -1000.
         */
        private set(value) {
            field = value
            zoomView.onZoomStateChanged(inZoomState())
            val width: Int = zoomView.getWidth()
            val height: Int = zoomView.getHeight()
            minTransX = (width.toFloat() - (width.toFloat() * value))
            minTransY = (height.toFloat() - (value * height.toFloat()))
        }
    private val scaleDetector: ScaleGestureDetector
    var enableScale: Boolean = false

    private var isScaling: Boolean = false
        set(value) {
            field = value
            zoomView.onZoomStateChanged(inZoomState())
        }

    private val scaleGestureListener: ScaleGestureDetector.OnScaleGestureListener = object : ScaleGestureDetector.OnScaleGestureListener {
        // Moves the translation so the content under the pinch focus stays still. Example: focus x
        // 100, scale going from 1 to 1.5 gives dX = 100 * (1 - 1.5) = -50.
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            val lastFactor = scaleFactor
            scaleFactor *= detector.scaleFactor
            scaleCenterX = detector.focusX
            scaleCenterY = detector.focusY
            val dX = scaleCenterX * (lastFactor - scaleFactor)
            val dY = scaleCenterY * (lastFactor - scaleFactor)
            setTranslateXY(transX + dX, transY + dY)
            zoomView.invalidate()
            return true
        }

        override fun onScaleBegin(detector: ScaleGestureDetector): Boolean {
            val beginSuccess = zoomView.onScaleBegin(detector.focusX.toInt(), detector.focusY.toInt())
            if (beginSuccess) {
                isScaling = true
            }
            return beginSuccess
        }

        override fun onScaleEnd(detector: ScaleGestureDetector) {
            // Above the maximum, springs back to the maximum. At or below 1, and up to 0.65 of the
            // maximum (1.3), resets to 1. Between those values the scale is kept.
            if (scaleFactor > MAX_SCALE_FACTOR) {
                smoothScaleTo(MAX_SCALE_FACTOR)
            } else if (scaleFactor <= 1.0f) {
                if (scaleFactor < 1.0f) {
                    // Guarded by the strict check so 1 - scaleFactor is never zero.
                    scaleCenterX = transX / (1 - scaleFactor)
                    scaleCenterY = transY / (1 - scaleFactor)
                }
                smoothScaleTo(1.0f)
            } else if (scaleFactor < MAX_SCALE_FACTOR * 0.65f) {
                smoothScaleTo(1.0f)
            } else {
                // No animation runs in this branch, so isScaling is cleared here instead of in the
                // animator listener.
                isScaling = false
            }
        }
    }

    private fun setTranslateXY(x: Float, y: Float) {
        transX = x
        transY = y
    }

    // Auto Scroll
    private var flingScroller: Scroller
    /**
     * Container scroll Y at the previous fling step; onComputeScroll turns the scroller's progress
     * into deltas against it.
     */
    private var lastFlingY: Int = 0

    private val gestureListener: GestureDetector.SimpleOnGestureListener = object : GestureDetector.SimpleOnGestureListener() {
        override fun onScroll(e1: MotionEvent, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
            if (!inZoomState()) {
                return false
            }
            // lastTouchX/Y still hold the previous event here, because onLogicTouchEvent updates
            // them only after the gesture detector has run.
            val dx = e2.x - lastTouchX
            val dy = e2.y - lastTouchY
            scrollBy(-dx, -dy)
            return true
        }

        override fun onFling(e1: MotionEvent, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
            if (!inZoomState()) {
                return false
            }
            lastFlingY = zoomView.containerScrollY()
            // Starts from the current horizontal translation and the container's vertical scroll,
            // with no bounds. Limits come from scrollBy and correctTranslateXY on each step.
            flingScroller.fling(transX.toInt(), lastFlingY, velocityX.toInt(), velocityY.toInt(), Int.MIN_VALUE, Int.MAX_VALUE, Int.MIN_VALUE, Int.MAX_VALUE)
            return true
        }

        // Call on Down
        override fun onDoubleTap(e: MotionEvent): Boolean {
            // A double tap reaching the detector outside zoom state is ignored, so through this
            // path a double tap can only zoom out.
            if (!inZoomState()) {
                return false
            }
            return this@ReaderScaleTouchHandler.onDoubleTap(e)
        }
    }

    private var lastTouchX: Float = 0.0f
    private var lastTouchY: Float = 0.0f
    private var activePointerId: Int = -1

    /**
     * Focus point that smoothScaleTo keeps fixed while animating.
     */
    private var scaleCenterX: Float = 0.0f
    private var scaleCenterY: Float = 0.0f

    private var transX: Float = 0.0f
    private var transY: Float = 0.0f

    private val gestureDetector: GestureDetector
    /**
     * Lower bounds for transX/transY; the upper bound is 0.
     */
    private var minTransX: Float = 0.0f
    private var minTransY: Float = 0.0f
    /**
     * Ensures cancel sends one synthetic ACTION_CANCEL per gesture; reset on ACTION_DOWN.
     */
    private var touchEventCanceled: Boolean = false

    /**
     * Returns false only when dy is nonzero and the translation did not move. onComputeScroll
     * reads false as the fling hitting an edge.
     */
    private fun scrollBy(dx: Float, distanceY: Float): Boolean {
        var dy = distanceY
        transX -= dx
        // Converts screen pixels to unscaled container pixels. Example: dy 30 at scale 2 asks the
        // container for 15.
        val scrollScaleDy: Float = dy / scaleFactor

        // Scroll Scale y
        val actualScaleDy: Int = zoomView.scrollYBy(scrollScaleDy.toInt())
        // If the container took the full request, all of dy counts as consumed. Otherwise its
        // actual scroll is converted back to screen pixels. Example: 10 of 15 taken gives 20, so
        // transY moves by the remaining 10.
        val realScrollDy: Float = if (actualScaleDy == scrollScaleDy.toInt()) {
            dy
        } else {
            actualScaleDy * scaleFactor
        }
        // Correct real scroll dy
        if (dy > 0 && realScrollDy >= 0 || dy < 0 && realScrollDy <= 0) { // 实际可以响应主View的滚动, 全部包含
            dy -= realScrollDy
        } else if (!(dy > 0 && realScrollDy < 0 || dy < 0 && realScrollDy > 0)) { // 都不可以，或者本身dy是0
            dy = 0f
        }
        val lastTransY = transY
        transY -= dy
        correctTranslateXY()
        zoomView.invalidate()

        // After this subtraction, dy is 0 when the container absorbed the whole scroll.
        return dy == 0f || (transY != lastTransY)
    }

    override fun cancel() {
        if (!touchEventCanceled) {
            // Synthetic cancel event, fed through the normal path so both detectors reset their
            // gesture state.
            val e = MotionEvent.obtain(0L, 0L, MotionEvent.ACTION_CANCEL, 0f, 0f, 0)
            onLogicTouchEvent(e)
            e.recycle()
            touchEventCanceled = true
        }
    }

    /**
     * Clamps only when zoomed in, into [minTrans, 0]. Example: width 1000 at scale 2 turns 50 into
     * 0 and -1200 into -1000. At scale 1 or below, values pass through unchanged.
     */
    private fun correctTranslateXY(inX: Float, inY: Float): FloatArray {
        if (scaleFactor <= 1.0f) { // no correct
            return floatArrayOf(inX, inY)
        }
        val outValue = FloatArray(2)
        val dx = if (inX > 0) {
            0.0f
        } else {
            if (inX < minTransX) {
                minTransX
            } else {
                inX
            }
        }
        outValue[0] = dx
        val dy = if (inY > 0) {
            0.0f
        } else {
            if (inY < minTransY) {
                minTransY
            } else {
                inY
            }
        }
        outValue[1] = dy
        return outValue
    }

    private fun correctTranslateXY() {
        val xy: FloatArray = correctTranslateXY(transX, transY)
        setTranslateXY(xy[0], xy[1])
    }

    fun inZoomState(): Boolean {
        // True while a pinch or zoom animation runs, or whenever the scale is not 1, as long as
        // scaling is enabled.
        return enableScale && (isScaling || scaleFactor != 1.0f)
    }

    override fun interceptTouch(ev: MotionEvent): Boolean {
        if (ev.actionMasked == MotionEvent.ACTION_DOWN) {
            interceptTouchEvent = false
        }
        if (interceptTouchEvent || !enableScale || !inZoomState()) {
            return interceptTouchEvent
        }
        interceptTouchEvent = true
        return true
    }

    fun onComputeScroll() {
        // Each frame, transX jumps to the scroller's X (then clamped), and Y moves by the
        // scroller's progress since the last frame.
        if (enableScale && inZoomState() && flingScroller.computeScrollOffset()) {
            val scrollSuccess = scrollBy(-(flingScroller.currX - transX), -(flingScroller.currY.toFloat() - lastFlingY.toFloat()))
            if (!scrollSuccess) {
                flingScroller.abortAnimation()
            }
            lastFlingY = flingScroller.currY
        }
    }

    /**
     * Public entry point. Unlike the detector path, it can also zoom in: it zooms to the maximum
     * around the tap point if the view accepts onScaleBegin.
     */
    fun onDoubleTap(e: MotionEvent): Boolean {
        var success = false
        if (inZoomState()) {
            smoothScaleTo(1.0f)
            success = true
        } else {
            scaleCenterX = e.x
            scaleCenterY = e.y
            if (zoomView.onScaleBegin(e.x.toInt(), e.y.toInt())) {
                smoothScaleTo(MAX_SCALE_FACTOR)
                success = true
            }
        }
        return success
    }

    override fun onLogicTouchEvent(ev: MotionEvent): Boolean {
        if (!enableScale) {
            return false
        }
        val action = ev.actionMasked
        // A new gesture stops any fling still running.
        if (action == MotionEvent.ACTION_DOWN) {
            touchEventCanceled = false
            if (!flingScroller.isFinished) {
                flingScroller.forceFinished(true)
            }
            lastTouchX = ev.x
            lastTouchY = ev.y
        }
        // Must run before lastTouchX/Y are updated, because onScroll computes its delta from the
        // previous values.
        gestureDetector.onTouchEvent(ev)
        val result = scaleDetector.onTouchEvent(ev)
        if (action == MotionEvent.ACTION_POINTER_UP) {
            // When a pointer lifts, tracking moves to a remaining pointer: index 1 if index 0
            // lifted, else index 0.
            val newPointerIndex = if (ev.actionIndex == 0) 1 else 0
            activePointerId = ev.getPointerId(newPointerIndex)
            lastTouchX = ev.getX(newPointerIndex)
            lastTouchY = ev.getY(newPointerIndex)
        } else {
            lastTouchX = ev.x
            lastTouchY = ev.y
        }
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            interceptTouchEvent = false
        }
        return result
    }

    /**
     * Must be paired with scaleCanvas in the same draw pass, so both see the same inZoomState
     * result and save/restore stay balanced.
     */
    fun restoreCanvas(canvas: Canvas) {
        if (inZoomState()) {
            canvas.restore()
        }
    }

    fun scaleCanvas(canvas: Canvas) {
        if (inZoomState()) {
            canvas.save()
            canvas.translate(transX, transY)
            // The scale pivot is the container's scroll position, so the scale applies to what is
            // visible in the container.
            canvas.scale(scaleFactor, scaleFactor, zoomView.containerScrollX().toFloat(), zoomView.containerScrollY().toFloat())
        }
    }

    fun smoothScaleTo(scale: Float) {
        val holder = PropertyValuesHolder.ofFloat(PROPERTY_SCALE, scaleFactor, scale)

        // 放缩的中心点应该为 scaleCenterX, scaleCenterY
        val targetY = if (scale == 1.0f) 0f else transY - (scaleCenterY * (scale - scaleFactor))
        val targetX = if (scale == 1.0f) 0f else transX - (scaleCenterX * (scale - scaleFactor))
        val pvX = PropertyValuesHolder.ofFloat(PROPERTY_TRANS_X, transX, targetX)
        val pvY = PropertyValuesHolder.ofFloat(PROPERTY_TRANS_Y, transY, targetY)

        ValueAnimator().apply {
            interpolator = DecelerateInterpolator()
            addUpdateListener { animation ->
                scaleFactor = animation.getAnimatedValue(PROPERTY_SCALE) as Float
                transX = animation.getAnimatedValue(PROPERTY_TRANS_X) as Float
                transY = animation.getAnimatedValue(PROPERTY_TRANS_Y) as Float
                zoomView.invalidate()
            }
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animation: Animator) {
                }

                override fun onAnimationEnd(animation: Animator) {
                    isScaling = false
                }

                override fun onAnimationCancel(animation: Animator) {
                    isScaling = false
                }

                override fun onAnimationStart(animation: Animator) {
                    isScaling = true
                }
            })
            setValues(holder, pvX, pvY)
        }.start()
    }

    companion object {
        /**
         * Double tap zooms to this value; a pinch that ends above it springs back to it.
         */
        const val MAX_SCALE_FACTOR: Float = 2.0f
        /**
         * Keys that tie each PropertyValuesHolder to its animated value in the update listener.
         */
        private const val PROPERTY_SCALE: String = "scale"
        private const val PROPERTY_TRANS_X: String = "tranX"
        private const val PROPERTY_TRANS_Y: String = "tranY"
    }

    init {
        // Quick scale is off, so a double-tap-and-drag reaches the gesture detector instead of
        // starting a scale.
        scaleDetector = ScaleGestureDetector(context, scaleGestureListener).apply { isQuickScaleEnabled = false }
        flingScroller = Scroller(context, DecelerateInterpolator(4f), false)
        gestureDetector = GestureDetector(context, gestureListener)
    }
}
