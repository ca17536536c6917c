/*
 * Shows another view, held in realView, inside this ImageView, scaled to fit this view's bounds.
 * The real view is measured at exactly 1080 px wide with an unbounded height. This view then sizes
 * itself to the real view's aspect ratio and draws it through a scaled canvas. Touches this view
 * does not consume go to the real view, with coordinates mapped into its space. Callers set
 * realView and call measureAndLayoutRealView before this view is measured and drawn, since
 * onMeasure and onDraw read the real view's measured and laid-out sizes.
 */
package com.tencent.calvaza.review.view

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView

class ReviewSharePictureFakeView: ImageView {

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * Default spec is exactly 1080 px wide, with the height left unconstrained so the real view
     * picks its own height; measureAndLayoutRealView passes these specs.
     */
    private var measureSpecWidth = MeasureSpec.makeMeasureSpec(1080, MeasureSpec.EXACTLY)
    private var measureSpecHeight = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)

    /**
     * A real view can implement this to be told when it is bound to or unbound from a fake view.
     */
    interface RealViewInf {
        fun realViewMeasureSpecWidth(): Int
        fun realViewMeasureSpecHeight(): Int
        fun onBindToFakeView(view: ReviewSharePictureFakeView)
        fun onUnbindFromFakeView(view: ReviewSharePictureFakeView)
    }

    var realView: View? = null
        set(realView) {
            // The previous view is unbound before the new one is bound, so assigning the same view
            // again triggers an unbind followed by a bind.
            val old = field
            if (null != old && old is RealViewInf) {
                old.onUnbindFromFakeView(this)
            }

            // Both branches reset the specs to the 1080-wide default. The bind callback runs
            // before field is assigned, so realView still returns the old view inside
            // onBindToFakeView.
            if (realView is RealViewInf) {
                this.measureSpecWidth = MeasureSpec.makeMeasureSpec(1080, MeasureSpec.EXACTLY)
                this.measureSpecHeight = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
                realView.onBindToFakeView(this)
            } else {
                this.measureSpecWidth = MeasureSpec.makeMeasureSpec(1080, MeasureSpec.EXACTLY)
                this.measureSpecHeight = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
            }
            field = realView
        }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // This view handles the event first; it is forwarded only if unconsumed and the real view
        // has a click listener. The event is rescaled in place: with this view 540 wide and the
        // real view 1080, x = 100 becomes 200.
        var consumed = super.dispatchTouchEvent(ev)
        val realView = realView
        if (!consumed && null != realView && realView.hasOnClickListeners()) {
            ev.setLocation(ev.x * realView.measuredWidth / width, ev.y * realView.measuredHeight / height)
            consumed = realView.dispatchTouchEvent(ev)
        }
        return consumed
    }

    /**
     * Lays the real view out at the origin at its own measured size; onMeasure and onDraw depend
     * on this having run.
     */
    fun measureAndLayoutRealView() {
        realView?.let {realView ->
            realView.measure(measureSpecWidth, measureSpecHeight)
            realView.layout(0, 0, realView.measuredWidth, realView.measuredHeight)
        }
    }

    override fun onDraw(canvas: Canvas) {
        val realView = realView
        if (realView == null) {
            super.onDraw(canvas)
            return
        }

        // Scale factors come from the laid-out sizes: this view at 540x960 and the real view at
        // 1080x1920 give 0.5 on both axes.
        val screenW = width
        val screenH = height
        val bitmapW = realView.width
        val bitmapH = realView.height
        // 任一尺寸为 0 时不绘制
        if (screenW == 0 || screenH == 0 || bitmapW == 0 || bitmapH == 0) return
        // Save and restore keep the scale from leaking into later drawing on this canvas.
        val saveCount = canvas.save()
        canvas.scale(screenW / bitmapW.toFloat(), screenH / bitmapH.toFloat())
        realView.draw(canvas)
        canvas.restoreToCount(saveCount)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val realView = realView
        if (realView == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
            return
        }

        // Desired size is the real view's measured size plus padding, capped by maxWidth/maxHeight
        // and then resolved against the parent's spec.
        val w: Int = realView.measuredWidth + paddingLeft + paddingRight
        val h: Int = realView.measuredHeight + paddingTop + paddingBottom
        var viewWidth = Math.min(w, maxWidth).let { resolveSizeAndState(it, widthMeasureSpec, 0)}
        var viewHeight = Math.min(h, maxHeight).let { resolveSizeAndState(it, heightMeasureSpec, 0)}
        // If either side is not fixed by the parent, one side is recomputed to keep the real
        // view's aspect ratio.
        val isWidthInexact = MeasureSpec.getMode(widthMeasureSpec)  != MeasureSpec.EXACTLY
        val isHeightInexact = MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY

        if (isWidthInexact || isHeightInexact) {
            // Scale is width over height, for example 1080x1920 gives 0.5625; the tiny tolerance
            // skips adjustment when the ratio already matches.
            val scale = realView.measuredWidth / realView.measuredHeight.toFloat()
            if (scale != 0f && Math.abs(
                    (viewWidth - paddingLeft - paddingRight).toFloat() / (viewHeight - paddingTop - paddingBottom) - scale) > 0.0000001) {
                var scaled = false
                if (isWidthInexact) {
                    // Width is adjusted first: a content height of 960 at scale 0.5625 gives a
                    // content width of 540, plus padding.
                    val newW = (paddingLeft + (viewHeight - paddingTop - paddingBottom) * scale + paddingRight).toInt()
                    if (newW != viewWidth) {
                        viewWidth = newW; scaled = true
                    }
                }
                // Height is recomputed only when the width was not changed; it is the content
                // width divided by scale, plus padding.
                if (!scaled && isHeightInexact) {
                    val newH = (paddingTop + (viewWidth - paddingLeft - paddingRight) / scale + paddingBottom).toInt()
                    if (newH != viewHeight) {
                        viewHeight = newH
                    }
                }
            }
        }

        setMeasuredDimension(viewWidth, viewHeight)
    }
}
