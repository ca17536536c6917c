/*
 * Draws a centred label, either text or a single drawable, with a horizontal rule on each side at
 * half height; the diamond style uses a background drawable instead of rules. Style, colour and
 * minimum rule length come from XML attributes in initAttributeSet and can be changed later.
 * performSetLineStyle prepares the paint and background, drawLine computes the gap around the
 * label, and the padding overrides keep the label clear of the minimum rule length on both sides.
 */
package com.tencent.calvaza.home.storyFeed.view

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

import androidx.annotation.ColorInt
import androidx.core.content.ContextCompat

import com.qmuiteam.qmui.util.QMUIDrawableHelper
import com.qmuiteam.qmui.widget.textview.QMUISpanTouchFixTextView
import com.tencent.calvaza.eink.R

import kotlin.jvm.JvmOverloads

import org.jetbrains.anko.dip

class DividerTextView @JvmOverloads constructor(context: Context,
                                                attrs: AttributeSet? = null,
                                                defStyle: Int = 0,
                                                private val textPadding: Int = context.dip(10))
    : QMUISpanTouchFixTextView(context, attrs, defStyle) {
    private var mLineStyle: Int = 0
    private var mLineColor: Int = 0
    private var mPaint: Paint? = null
    private var mDrawable: Drawable? = null
    private var mLinePath: Path? = null
    /**
     * This is the shortest length each side rule keeps even when the label is wide, and it also
     * raises the side padding.
     */
    private var mLineMiniWidth: Int = 0

    /**
     * drawable 宽度，由用户设置
     */
    private var mDrawableWidth = -1

    init {

        initAttributeSet(attrs)
    }

    private fun drawLine(canvas: Canvas) {
        val midY = height / 2
        // The label width is the drawable's width after setDrawable, otherwise the measured text.
        // The rules stop textPadding short of the label but never shorter than mLineMiniWidth. For
        // example, with width 200, label 180, textPadding 30 and min 20, the label starts at 10,
        // so the left rule runs 0–20 and the right rule 180–200.
        val textWidth = if (mDrawableWidth != -1) {
            mDrawableWidth
        } else {
            paint.measureText(text.toString()).toInt()
        }
        val middleXLeft = (width - textWidth) / 2
        val startX1 = Math.max(middleXLeft - textPadding, mLineMiniWidth)
        val stopX2 = Math.min((middleXLeft + textWidth + textPadding).toInt(), width - mLineMiniWidth)

        mLinePath!!.reset()
        mLinePath!!.moveTo(0f, midY.toFloat())
        mLinePath!!.lineTo(startX1.toFloat(), midY.toFloat())
        mLinePath!!.close()
        canvas.drawPath(mLinePath!!, mPaint!!)

        mLinePath!!.reset()
        mLinePath!!.moveTo(stopX2.toFloat(), midY.toFloat())
        mLinePath!!.lineTo(width.toFloat(), midY.toFloat())
        mLinePath!!.close()
        canvas.drawPath(mLinePath!!, mPaint!!)
    }

    private fun forceTextCenter() {
        gravity = Gravity.CENTER
    }

    private fun initAttributeSet(attrs: AttributeSet?) {
        // Attribute index 0 is the line colour, 1 the minimum rule width and 2 the line style,
        // which defaults to solid and the lighter separator colour.
        val a = context.obtainStyledAttributes(attrs, R.styleable.DividerTextView)
        mLineStyle = a.getInteger(2, LINE_STYLE_SOLID)
        setLineMiniWidth(a.getDimensionPixelSize(1, 0))
        mLineColor = ContextCompat.getColor(context, com.tencent.weread.qr.R.color.config_color_separator_lighten)
        mLineColor = a.getColor(0, mLineColor)
        a.recycle()
        // The path and paint must exist before the first onDraw, since drawLine dereferences both
        // with !!.
        mLinePath = Path()
        performSetLineStyle()
        forceTextCenter()
    }

    private fun performSetLineStyle() {
        // The paint is created once with the list-divider stroke width; later calls only reset its
        // colour and effect, so a colour from setLineColor is replaced by mLineColor here.
        if (mPaint == null) {
            mPaint = Paint()
            mPaint!!.style = Paint.Style.STROKE
            mPaint!!.strokeWidth = resources.getDimensionPixelSize(com.tencent.qbar.R.dimen.list_divider_height).toFloat()
        }
        mPaint!!.color = mLineColor

        if (mLineStyle == LINE_STYLE_DASH) {
            val effect = DashPathEffect(floatArrayOf(resources.getDimensionPixelSize(com.tencent.weread.qr.R.dimen.border_dot_dash_width).toFloat(), resources.getDimensionPixelSize(com.tencent.weread.qr.R.dimen.border_dot_dash_gap).toFloat()), 1f)
            mPaint!!.pathEffect = effect
            setBackgroundResource(0)
        } else if (mLineStyle == LINE_STYLE_SOLID) {
            setBackgroundResource(0)
        } else if (mLineStyle == LINE_STYLE_DIAMOND) {
            // The diamond style uses this background, and onDraw draws no rules for it.
            setBackgroundResource(R.drawable.footer_info_bg)
        }
    }

    private fun updateLayoutWidth() {
        // Layout parameters must already be set, so setLineStyle should run after the view has
        // them; solid and dash rules span the parent width, while the diamond background wraps its
        // content.
        val layoutParams = layoutParams
        if ((mLineStyle == LINE_STYLE_DASH) || (mLineStyle == LINE_STYLE_SOLID)) {
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        } else if (mLineStyle == LINE_STYLE_DIAMOND) {
            layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
        }
        setLayoutParams(layoutParams)
    }

    override fun onDraw(canvas: Canvas) {
        // The rules are drawn first so the text drawn by super paints over them.
        if ((mLineStyle == LINE_STYLE_SOLID) || (mLineStyle == LINE_STYLE_DASH)) {
            drawLine(canvas)
        }
        super.onDraw(canvas)
    }

    fun setDrawable(drawable: Drawable) {
        mDrawable = drawable
        mDrawableWidth = drawable.intrinsicWidth
        mDrawable!!.setBounds(0, 0, mDrawableWidth, mDrawable!!.intrinsicHeight)

        // An ImageSpan covers all of the placeholder text, so only the drawable shows, and its
        // intrinsic width replaces text measurement in drawLine.
        val spannable = SpannableString("[drawable]")
        val span = ImageSpan(drawable)
        spannable.setSpan(span, 0, spannable.length,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        text = spannable
    }

    fun setDrawableTintColor(@ColorInt tintColor: Int) {
        // Does nothing before setDrawable; mutate keeps the tint from reaching other drawables
        // that share the same state, and the span is rebuilt so the tinted image shows.
        if (null != mDrawable) {
            val drawable = mDrawable!!.mutate()
            QMUIDrawableHelper.setDrawableTintColor(drawable, tintColor)
            val spannable = SpannableString("[drawable]")
            val span = ImageSpan(drawable)
            spannable.setSpan(span, 0, spannable.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            text = spannable
        }
    }

    fun setLineColor(@ColorInt color: Int) {
        mPaint!!.color = color
        invalidate()
    }

    fun setLineMiniWidth(lineMiniWidth: Int) {
        this.mLineMiniWidth = lineMiniWidth
        // Larger existing padding is kept; for example, min 20 with textPadding 30 gives at least
        // 50 on each side.
        val left = Math.max(paddingLeft, this.mLineMiniWidth + textPadding)
        val right = Math.max(paddingRight, this.mLineMiniWidth + textPadding)
        super.setPadding(left, paddingTop, right, paddingBottom)
        invalidate()
    }

    fun setLineStyle(lineStyle: Int) {
        mLineStyle = lineStyle
        performSetLineStyle()
        updateLayoutWidth()
    }

    override fun setPadding(left: Int, top: Int, right: Int, bottom: Int) {
        // Keeps padding from dropping below the minimum rule width plus textPadding, so the label
        // never covers the rules' guaranteed length.
        val realLeft = Math.max(left, this.mLineMiniWidth + textPadding)
        val realRight = Math.max(right, this.mLineMiniWidth + textPadding)
        super.setPadding(realLeft, top, realRight, bottom)
    }

    companion object {

        val LINE_STYLE_DASH = 1
        val LINE_STYLE_SOLID = 2
        val LINE_STYLE_DIAMOND = 3
    }
}
