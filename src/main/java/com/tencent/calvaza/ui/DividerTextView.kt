/*
 * Renders its text, or one inline image, centered in the view, with a horizontal stroke at
 * mid-height on each side; the diamond style shows a background drawable and draws no strokes. The
 * constructor reads the line style, minimum line width and color from attributes.
 * performSetLineStyle then sets up one shared Paint and the background, and onDraw draws both side
 * strokes before the superclass draws the content. Left and right padding are kept at least
 * mLineMiniWidth + textPadding, both by setLineMiniWidth and by the setPadding override.
 * setLineStyle also rewrites the layout width, so it expects layout params to be present.
 */
package com.tencent.calvaza.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.Path
import android.graphics.drawable.Drawable
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ImageSpan
import android.util.AttributeSet
import android.view.Gravity
import android.view.ViewGroup

import androidx.core.content.a

import com.qmuiteam.qmui.arch.h
import com.qmuiteam.qmui.util.f_2
import com.qmuiteam.qmui.widget.textview.QMUISpanTouchFixTextView

/**
 * textPadding is the gap between the content and each stroke, and it is also part of the minimum
 * side padding.
 */
class DividerTextView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyle: Int = 0,
        private val textPadding: Int = h.b(context, 10)) : QMUISpanTouchFixTextView(context, attrs, defStyle) {

    private var mDrawable: Drawable? = null
    /**
     * A value of -1 means no drawable has been set, so drawLine measures the text width instead.
     */
    private var mDrawableWidth = -1
    private var mLineColor = 0
    private var mLineStyle = 0
    /**
     * The minimum length of each side stroke, in pixels; it also raises the minimum padding.
     */
    private var mLineMiniWidth = 0
    private var mLinePath: Path? = null
    private var mPaint: Paint? = null

    init {
        initAttributeSet(attrs)
    }

    /**
     * Draws the line segments on both sides of the centered text or drawable.
     */
    private fun drawLine(canvas: Canvas) {
        val centerY = height / 2
        var drawableWidth = mDrawableWidth
        // Example: width 400, measured content 100, textPadding 10 and mini width 20 give textLeft
        // 150, left 140 and right 260, so strokes run over 0..140 and 260..400.
        if (drawableWidth == -1) {
            drawableWidth = paint.measureText(text.toString()).toInt()
        }
        val textLeft = (width - drawableWidth) / 2
        // The max and min keep each stroke at least mLineMiniWidth long when the content is wide.
        // With width 200 and content 180, textLeft is 10, but left becomes 20 rather than 0.
        val left = Math.max(textLeft - textPadding, mLineMiniWidth)
        val right = Math.min(textLeft + drawableWidth + textPadding, width - mLineMiniWidth)
        // One Path is reused for both segments, so reset clears the previous segment before each
        // one.
        mLinePath!!.reset()
        mLinePath!!.moveTo(0f, centerY.toFloat())
        mLinePath!!.lineTo(left.toFloat(), centerY.toFloat())
        mLinePath!!.close()
        canvas.drawPath(mLinePath!!, mPaint!!)

        mLinePath!!.reset()
        mLinePath!!.moveTo(right.toFloat(), centerY.toFloat())
        mLinePath!!.lineTo(width.toFloat(), centerY.toFloat())
        mLinePath!!.close()
        canvas.drawPath(mLinePath!!, mPaint!!)
    }

    private fun forceTextCenter() {
        gravity = Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL
    }

    private fun initAttributeSet(attrs: AttributeSet?) {
        val array = context.obtainStyledAttributes(attrs, com.tencent.calvaza.eink.R.styleable.DividerTextView)
        // Indices 2, 1 and 0 are positions in the DividerTextView styleable array; style defaults
        // to solid and mini width to 0.
        mLineStyle = array.getInteger(2, LINE_STYLE_SOLID)
        setLineMiniWidth(array.getDimensionPixelSize(1, 0))
        // The resource separator color is the fallback, and the color attribute on the next line
        // overrides it when present.
        mLineColor = a.a(getContext(), R.color.config_color_separator_lighten)
        mLineColor = array.getColor(0, mLineColor)
        array.recycle()
        // The path must exist before the first onDraw, since drawLine dereferences it.
        mLinePath = Path()
        performSetLineStyle()
        forceTextCenter()
    }

    private fun performSetLineStyle() {
        // The paint and its stroke width are set up only once; color and path effect are reapplied
        // on every call.
        if (mPaint == null) {
            mPaint = Paint()
            mPaint!!.style = Paint.Style.STROKE
            mPaint!!.strokeWidth = resources.getDimensionPixelSize(com.tencent.calvaza.aidl.R.dimen.list_divider_height).toFloat()
        }
        mPaint!!.color = mLineColor
        when (mLineStyle) {
            LINE_STYLE_DASH -> {
                val effect = DashPathEffect(floatArrayOf(resources.getDimensionPixelSize(com.tencent.calvaza.eink.R.dimen.border_dot_dash_width).toFloat(), resources.getDimensionPixelSize(com.tencent.calvaza.eink.R.dimen.border_dot_dash_gap).toFloat()), 1f)
                mPaint!!.pathEffect = effect
                setBackgroundResource(0)
            }
            LINE_STYLE_SOLID -> {
                mPaint!!.pathEffect = null
                setBackgroundResource(0)
            }
            // Diamond leaves the paint's path effect as it was; onDraw skips the strokes for this
            // style.
            LINE_STYLE_DIAMOND -> setBackgroundResource(com.tencent.calvaza.eink.R.drawable.footer_info_bg)
        }
    }

    /**
     * Line styles take the full parent width, the diamond background wraps its content.
     */
    private fun updateLayoutWidth() {
        val params = layoutParams
        when (mLineStyle) {
            LINE_STYLE_SOLID, LINE_STYLE_DASH -> params.width = ViewGroup.LayoutParams.MATCH_PARENT
            LINE_STYLE_DIAMOND -> params.width = ViewGroup.LayoutParams.WRAP_CONTENT
        }
        // Assigning the params back makes the view take up the new width.
        layoutParams = params
    }

    override fun onDraw(canvas: Canvas) {
        // The strokes are drawn first, so the text is painted on top of them.
        if (mLineStyle == LINE_STYLE_SOLID || mLineStyle == LINE_STYLE_DASH) {
            drawLine(canvas)
        }
        super.onDraw(canvas)
    }


    fun setDrawable(drawable: Drawable) {
        mDrawable = drawable

        // The image width is recorded so drawLine centers the gap on the image rather than on the
        // placeholder characters.
        mDrawableWidth = drawable.intrinsicWidth
        drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
        // The ImageSpan covers the whole placeholder string, so only the image is displayed.
        val spanned = SpannableString("[drawable]")
        spanned.setSpan(ImageSpan(drawable), 0, spanned.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        text = spanned
    }

    fun setDrawableTintColor(color: Int) {
        if (mDrawable != null) {
            // mutate() gives this drawable its own state, so changes made through it are not
            // shared with other drawables loaded from the same resource.
            val drawable = mDrawable!!.mutate()
            f_2.a(drawable, color)
            // The text is rebuilt with a new span so the view shows the changed drawable.
            val spanned = SpannableString("[drawable]")
            spanned.setSpan(ImageSpan(drawable), 0, spanned.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            text = spanned
        }
    }

    fun setLineColor(color: Int) {
        // Only the paint changes here; mLineColor keeps the attribute color, and a later
        // setLineStyle call reapplies that color.
        mPaint!!.color = color
        invalidate()
    }

    fun setLineMiniWidth(miniWidth: Int) {
        mLineMiniWidth = miniWidth
        // Padding only grows here. With mini width 20 and textPadding 10, each side gets at least
        // 30.
        val paddingLeft = Math.max(paddingLeft, mLineMiniWidth + textPadding)
        val paddingRight = Math.max(paddingRight, mLineMiniWidth + textPadding)
        super.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom)
        invalidate()
    }

    fun setLineStyle(lineStyle: Int) {
        mLineStyle = lineStyle
        performSetLineStyle()
        updateLayoutWidth()
    }

    override fun setPadding(left: Int, top: Int, right: Int, bottom: Int) {
        // Padding set from outside is held to the same lower bound as in setLineMiniWidth.
        super.setPadding(Math.max(left, mLineMiniWidth + textPadding), top, Math.max(right, mLineMiniWidth + textPadding), bottom)
    }

    companion object {
        /**
         * Values read from the line-style attribute and compared in onDraw, performSetLineStyle
         * and updateLayoutWidth.
         */
        val LINE_STYLE_DASH = 1
        val LINE_STYLE_SOLID = 2
        val LINE_STYLE_DIAMOND = 3
    }


}
