/*
 * A seek bar built on QMUISeekBar that draws a rounded track, a dot for the recorded progress,
 * evenly spaced tick lines over the progressed part, and a round thumb whose colours invert while
 * pressed. Optional side views (an icon, a text or any view) are added as children at index 0.
 * onLayoutCustomChildren centres them vertically at their margins. onTouchEvent captures a down
 * inside one of them (unless it is over the thumb), so the whole gesture goes to that view's click
 * instead of moving the thumb. The thumb's text is filled only through thumbRender, which
 * ThumbView.render forwards to.
 */
package com.tencent.calvaza.ui.seekbar

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.core.widget.ImageViewCompat

import com.qmuiteam.qmui.kotlin.dimen
import com.qmuiteam.qmui.kotlin.dip
import com.qmuiteam.qmui.kotlin.wrapContent
import com.qmuiteam.qmui.layout.QMUIFrameLayout
import com.qmuiteam.qmui.widget.QMUISeekBar
import com.qmuiteam.qmui.widget.QMUISlider
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButtonDrawable
import com.tencent.calvaza.ui.R
import com.tencent.calvaza.ui.qqface.WRQQFaceView
import com.tencent.calvaza.ui.typeface.textview.DinBoldTextView

import org.jetbrains.anko.imageResource
import org.jetbrains.anko.textColor

open class WRHighSeekBar(context: Context, attrs: AttributeSet? = null) : QMUISeekBar(context, attrs) {

    /**
     * Side view that took the last ACTION_DOWN; while it is non-null, onTouchEvent consumes the
     * rest of the gesture and the base slider never sees it.
     */
    private var lastTouchDownView: View? = null
    private var leftView: View? = null
    private var rightView: View? = null
    private var leftViewMargin: Int = 0
    private var rightViewMargin: Int = 0

    /**
     * The thumb from onCreateThumbView, kept so touches over the thumb are never captured by a
     * side view.
     */
    private var mCreateThumbView: View? = null

    private var tickColor: Int = ContextCompat.getColor(context, R.color.white_13)
    /**
     * Gets the thumb's text view, the progress and the tick count from ThumbView.render; nothing
     * in this class makes that text view visible, so the callback must do it to show text.
     */
    var thumbRender: ((AppCompatTextView, Int, Int) -> Unit)? = null

    /** Call form of the thumbRender setter, as setThumbRender { textView, current, new -> }. */
    @JvmName("setThumbRenderBlock")
    fun setThumbRender(render: (AppCompatTextView, Int, Int) -> Unit) {
        thumbRender = render
    }

    /**
     * Runs for every tick index from 0 to tickCount - 1, including the ticks that are not drawn,
     * with the tick's x and the bar's top and bottom.
     */
    var tickDrawEffectAction: ((canvas: Canvas, tickIndex: Int, x: Float, top: Float, bottom: Float) -> Unit)? = null
    val tickWidth = dip(1)

    /**
     * The setter redraws only on an actual change; false makes drawTick return before drawing
     * anything.
     */
    var drawTick: Boolean = true
        set(value) {
            if(field != value){
                field = value
                invalidate()
            }
        }

    /** Call form of the drawTick setter. */
    @JvmName("setDrawTickFlag")
    fun setDrawTick(draw: Boolean) {
        drawTick = draw
    }

    init {
        // clipChildren = false lets the children (the thumb and side views) draw outside their own
        // bounds.
        setPadding(0, 0, 0, 0)
        clipChildren = false
        barNormalColor = ContextCompat.getColor(context, R.color.black_4)
        barProgressColor = ContextCompat.getColor(context, R.color.black)
    }

    private fun makeIconView(): AppCompatImageView {
        return AppCompatImageView(context).apply {
            scaleType = ImageView.ScaleType.CENTER_INSIDE
        }
    }

    private fun makeTextView(textSize: Int): WRQQFaceView {
        return WRQQFaceView(context).apply {
            typeface = Typeface.DEFAULT_BOLD
            setTextSize(dip(textSize))
            setTextColor(ContextCompat.getColor(context, R.color.black))
        }
    }

    /**
     * The recorded progress becomes a dot one bar height wide, centred in the rect the base class
     * passes.
     */
    override fun drawRecordProgress(canvas: Canvas, rect: RectF, paint: Paint) {
        canvas.drawCircle(rect.centerX(), rect.centerY(), barHeight / 2f, paint)
    }

    override fun drawRect(canvas: Canvas, rect: RectF, barHeight: Int, paint: Paint, forProgress: Boolean) {
        if (forProgress) {
            // Extends only the progress rect by half the bar height; with barHeight 8, right grows
            // by 4, one corner radius.
            rect.right += barHeight / 2f
        }
        // corner radius uses the integer half of the bar height
        val radius = (barHeight / 2).toFloat()
        canvas.drawRoundRect(rect.left , rect.top, rect.right, rect.bottom, radius, radius, paint)
    }

    override fun drawTick(canvas: Canvas, currentTickCount: Int, totalTickCount: Int, left: Int, right: Int,
                          y: Float, paint: Paint, barNormalColor: Int, barProgressColor: Int) {

        // Skips drawing when ticks are off or there are none, and the totalTickCount check also
        // keeps the division below off zero.
        if(!drawTick || tickCount <= 0 || totalTickCount < 1){
            return
        }

        // Gap between ticks. With left 0, right 210, tickWidth 2 and barHeight 8, dx = (210 - 2 -
        // 8) / 10 = 20, and x starts at 0 + 4 + 1 = 5, so ticks fall at 5, 25, 45 and so on.
        val dx = (right - left - tickWidth - barHeight)/(totalTickCount.toFloat())
        var x2 = left + barHeight / 2 + tickWidth/2f

        // Loops over the class's tickCount, not the parameter. Only indices 1..currentTickCount
        // get a line, so index 0 never does; with currentTickCount 3, indices 1, 2 and 3 are
        // drawn.
        for(i in 0 until tickCount){
            if(i in 1..currentTickCount){
                paint.color = tickColor
                val halfStroke = tickWidth / 2f
                paint.style = Paint.Style.FILL
                canvas.drawRect(x2 - halfStroke,
                        y - barHeight / 2f,
                        x2 + halfStroke,
                        y + barHeight / 2f, paint)
            }
            tickDrawEffectAction?.invoke(canvas, i, x2, y - barHeight / 2f, y + barHeight / 2f)
            x2 += dx
        }

    }

    /**
     * Hit test in the parent's coordinates, with the touch point truncated to Int and inclusive
     * edges; v.x and v.y include translation, and a null view is never in range.
     */
    fun inRange(ev: MotionEvent, v: View?) =
            if(v != null){
                ev.x.toInt() >= v.x && ev.x.toInt() <= v.x + v.width && ev.y.toInt() >= v.y && ev.y.toInt() <= v.y + v.height
            } else {
                false
            }

    override fun onCreateThumbView(context: Context, thumbSize: Int, thumbStyleAttr: Int): QMUISlider.IThumbView {
        return ThumbView(context).also {
            mCreateThumbView = it
        }
    }

    /**
     * Places the side views with their measured sizes: with h = 40 and a measured height of 16, a
     * view spans 12..28, its left edge at leftViewMargin and the right view's right edge at w -
     * rightViewMargin.
     */
    override fun onLayoutCustomChildren(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayoutCustomChildren(changed, left, top, right, bottom)
        val h = bottom - top
        val w = right - left
        leftView?.apply {
            layout(leftViewMargin,
                    h/2 - measuredHeight/2,
                    leftViewMargin + measuredWidth,
                    h/2 + measuredHeight/2)
        }
        rightView?.apply {
            layout(w - rightViewMargin - measuredWidth,
                    h/2 - measuredHeight/2,
                    w - rightViewMargin,
                    h/2 + measuredHeight/2)
        }
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        if(!isEnabled){
            return false
        }
        val action = event?.action
        // Once a side view holds the gesture, every later event is consumed here. UP clicks the
        // view wherever the finger is, CANCEL drops it without a click, and moves are swallowed so
        // the thumb never drags.
        if(action != MotionEvent.ACTION_DOWN && lastTouchDownView != null){
            when (action){
                MotionEvent.ACTION_UP -> {
                    lastTouchDownView?.performClick()
                    lastTouchDownView = null
                    return true
                }
                MotionEvent.ACTION_CANCEL -> {
                    lastTouchDownView = null
                    return true
                }
                else -> {
                    return true
                }
            }
        }
        // A new down first clears any stale capture. The left view is tested before the right, and
        // a touch over the thumb is left to the slider even where it overlaps a side view.
        if(event != null && action == MotionEvent.ACTION_DOWN){
            lastTouchDownView = null
            if(leftView != null && inRange(event, leftView) && !inRange(event, mCreateThumbView)){
                lastTouchDownView = leftView
                return true
            }
            if(rightView != null && inRange(event, rightView) && !inRange(event, mCreateThumbView)){
                lastTouchDownView = rightView
                return true
            }

        }
        // Null events, uncaptured downs and every event while nothing is captured fall through to
        // QMUISeekBar.
        return super.onTouchEvent(event)
    }

    /** The left icon's drawable resource as last assigned (0: none); assigning shows it. */
    var leftImageView: Int = 0
        @JvmName("leftImageViewRes") get
        @JvmName("leftImageViewAssign") set(value) {
            field = value
            // Calling setLeftImageView directly does not update this field; only assignment does
            // both.
            setLeftImageView(value)
        }

    /** The right icon's drawable resource as last assigned (0: none); assigning shows it. */
    var rightImageView: Int = 0
        @JvmName("rightImageViewRes") get
        @JvmName("rightImageViewAssign") set(value) {
            field = value
            setRightImageView(value)
        }

    /**
     * Replaces any current left view with a white-tinted icon at index 0 and a fixed 7dp margin.
     */
    fun setLeftImageView(imgRes: Int) {
        leftView?.let {
            removeView(it)
        }
        val view = makeIconView().apply {
            imageResource = imgRes
            ImageViewCompat.setImageTintList(this, ColorStateList.valueOf(
                    ContextCompat.getColor(context, R.color.white)
            ))
        }
        addView(view, 0, FrameLayout.LayoutParams(wrapContent, wrapContent))
        this.leftView = view
        leftViewMargin = dip(7)
    }



    /**
     * Replaces the left view with white text; margin becomes the left inset.
     */
    fun setLeftTextView(text: String, textSize: Int = 11, margin: Int = dip(11)) {
        leftView?.let {
            removeView(it)
        }

        val view = makeTextView(textSize).apply {
            setText(text)
            setTextColor(ContextCompat.getColor(context, R.color.white))
        }
        addView(view, 0, FrameLayout.LayoutParams(wrapContent, wrapContent))
        leftViewMargin = margin
        this.leftView = view
    }

    /**
     * The left inset is taken from the params' leftMargin; the params themselves go to addView
     * unchanged.
     */
    fun setLeftView(leftVIew: View, leftViewLayoutParams: FrameLayout.LayoutParams){
        leftView?.let {
            removeView(it)
        }
        addView(leftVIew, 0, leftViewLayoutParams)
        this.leftView = leftVIew
        leftViewMargin = leftViewLayoutParams.leftMargin
    }

    /**
     * Unlike the left icon, the right icon gets no tint.
     */
    fun setRightImageView(imgRes: Int) {
        rightView?.let {
            removeView(it)
        }
        val view = makeIconView().apply {
            imageResource = imgRes
        }
        addView(view, 0, FrameLayout.LayoutParams(wrapContent, wrapContent))
        this.rightView = view
        rightViewMargin = dip(7)
    }

    /**
     * The right text keeps makeTextView's black colour, while the left text is white.
     */
    fun setRightTextView(text: String, textSize: Int = 11, margin: Int = dip(11)) {
        rightView?.let {
            removeView(it)
        }
        val view = makeTextView(textSize).apply {
            setText(text)
        }
        addView(view, 0, FrameLayout.LayoutParams(wrapContent, wrapContent))
        this.rightView = view
        rightViewMargin = margin
    }

    /**
     * The right inset is taken from the params' rightMargin.
     */
    fun setRightView(rightVIew: View, rightViewLayoutParams: FrameLayout.LayoutParams){
        rightView?.let {
            removeView(it)
        }
        addView(rightVIew, 0, rightViewLayoutParams)
        this.rightView = rightVIew
        rightViewMargin = rightViewLayoutParams.rightMargin
    }

    /**
     * The slider's thumb: a frame holding a centred text view, with its fill drawn from whichever
     * of two round drawables is current.
     */
    inner class ThumbView(mContext: Context) : QMUIFrameLayout(mContext), QMUISlider.IThumbView{

        /**
         * Both fills adjust their radius to the bounds; normalBg is white and pressBg is black.
         */
        private val normalBg = QMUIRoundButtonDrawable().also {
            it.setIsRadiusAdjustBounds(true)
            it.setBgData(ContextCompat.getColorStateList(mContext, R.color.white))
        }

        private val pressBg = QMUIRoundButtonDrawable().also {
            it.setIsRadiusAdjustBounds(true)
            it.setBgData(ContextCompat.getColorStateList(mContext, R.color.black))
        }

        /**
         * The fill onDraw paints; setPress swaps it.
         */
        private var bg: QMUIRoundButtonDrawable = normalBg

        private val textView = DinBoldTextView(mContext).apply {
            setTextSize(12f)
            setTextColor(ContextCompat.getColor(mContext, R.color.black))
            visibility = View.GONE
        }

        init {
            setRadius(-1)
            setBorderWidth(dimen(R.dimen.button_border_width))
            setBorderColor(ContextCompat.getColor(mContext, R.color.black))
            // A ViewGroup skips onDraw unless this is cleared, and the fill would never appear.
            setWillNotDraw(false)
            addView(textView, FrameLayout.LayoutParams(wrapContent, wrapContent).apply {
                gravity = Gravity.CENTER
            })
        }

        /**
         * The fill is painted in onDraw, and children are drawn after onDraw, so the text stays on
         * top of it.
         */
        override fun onDraw(canvas: Canvas) {
            super.onDraw(canvas)
            canvas.run {
                save()
                bg.let {
                    it.setBounds(0, 0, width, height)
                    it.draw(this)
                }
                restore()
            }
        }

        override fun getLeftRightMargin(): Int = 0


        override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
            // Forces the thumb to barHeight by barHeight whatever the parent allows, so it is
            // exactly as thick as the bar.
            val spec = MeasureSpec.makeMeasureSpec(this@WRHighSeekBar.barHeight, MeasureSpec.EXACTLY)
            super.onMeasure(spec, spec)
        }

        override fun render(progress: Int, tickCount: Int) {
            thumbRender?.invoke(textView, progress, tickCount)
        }

        /**
         * Pressed means a black fill with white text and border; released means a white fill with
         * black text and border. invalidate repaints the swapped fill.
         */
        override fun setPress(isPressed: Boolean) {
            if (isPressed) {
                bg = pressBg
                val color = ContextCompat.getColor(context, R.color.white)
                textView.textColor = color
                setBorderColor(color)
            } else {
                bg = normalBg
                val color = ContextCompat.getColor(context, R.color.black)
                textView.textColor = color
                setBorderColor(color)
            }

            invalidate()
        }
    }
}
