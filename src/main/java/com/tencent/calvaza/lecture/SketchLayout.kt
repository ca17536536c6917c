/*
 * Lays out the visible children in one row, giving each the same width: the widest natural child
 * width found so far. onMeasure makes two passes over the non-GONE children. The first measures
 * each child against its own layout params and lets measureChildrenMaxWidth raise mWidth. The
 * second measures each child again at exactly mWidth and adds up the widths plus the
 * itemMarginSpace gaps. onLayout then places children left to right in steps of the same shared
 * mWidth, so it relies on onMeasure having run first.
 */
package com.tencent.calvaza.lecture

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.ViewManager

import com.qmuiteam.qmui.arch.h
import com.tencent.calvaza.eink.R

import org.jetbrains.anko.AnkoViewDslMarker
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.g_2

class SketchLayout @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null): ViewGroup(context,attributeSet), g_2 {
    /**
     * Shared slot width. It starts at the value from h.b and only grows, because
     * measureChildrenMaxWidth takes the max with the previous value and nothing here lowers it.
     */
    private var mWidth: Int
    /**
     * Gap between neighbouring children, read from a dimension resource in init; as a public var,
     * a new value shows on the next measure and layout.
     */
    var itemMarginSpace: Int

    init {
        mWidth = h.b(context, 88 /** 一个button的最大可能宽度 */)
        itemMarginSpace = h.a(context, R.dimen.lecture_header_sketch_btn_margin_space)
    }
    /**
     * The child's own width and the parent width spec are ignored, so the width is forced to
     * exactly mWidth. The height follows the child's layout height within the parent height spec
     * less vertical padding.
     */
    override fun measureChild(child: View,
                              parentWidthMeasureSpec: Int, parentHeightMeasureSpec: Int) {
        val lp = child.layoutParams
        val childWidthMeasureSpec = View.MeasureSpec.makeMeasureSpec(mWidth,
                View.MeasureSpec.EXACTLY)
        val childHeightMeasureSpec = getChildMeasureSpec(parentHeightMeasureSpec,
                paddingTop + paddingBottom, lp.height)
        child.measure(childWidthMeasureSpec, childHeightMeasureSpec)
    }

    /**
     * mWidth is passed as the child's requested size, so getChildMeasureSpec gives EXACTLY mWidth
     * unless that exceeds the space left after padding, margins and widthUsed. The cast requires
     * MarginLayoutParams, and onMeasure here calls measureChild instead.
     */
    override fun measureChildWithMargins(child: View,
                                         parentWidthMeasureSpec: Int, widthUsed: Int,
                                         parentHeightMeasureSpec: Int, heightUsed: Int) {
        val lp = child.layoutParams as ViewGroup.MarginLayoutParams
        val childWidthMeasureSpec = getChildMeasureSpec(parentWidthMeasureSpec,
                paddingLeft + paddingRight + lp.leftMargin + lp.rightMargin
                        + widthUsed, mWidth)
        val childHeightMeasureSpec = getChildMeasureSpec(parentHeightMeasureSpec,
                paddingTop + paddingBottom + lp.topMargin + lp.bottomMargin
                        + heightUsed, lp.height)
        child.measure(childWidthMeasureSpec, childHeightMeasureSpec)
    }

    /**
     * Each visible child gets the slot width mWidth rather than its measured width, with its top
     * at paddingTop; for example, mWidth 100 and itemMarginSpace 10 put three children at left 0,
     * 110 and 220.
     */
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        var childTop: Int
        var childLeft = 0
        val count = childCount
        for (i in 0 until count) {
            val child = getChildAt(i)
            if (child.visibility != View.GONE) {
                childTop = paddingTop
                child.layout(childLeft, childTop, childLeft + mWidth, childTop + child.measuredHeight)
                childLeft = childLeft + mWidth + itemMarginSpace
            }
        }
    }

    /**
     * The width is the slot widths plus gaps, minus one trailing gap: three children at 100 with
     * gap 10 give 3 × 110 − 10 = 320. The height is that of the tallest child.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val count = childCount
        var maxHeight = 0
        var totalWidth = 0
        for (i in 0 until count) {
            val child = getChildAt(i)
            if (child.visibility != View.GONE) {
                measureChildrenMaxWidth(child, widthMeasureSpec, heightMeasureSpec)
            }
        }
        // The first pass must cover every child before this one starts, so each child is measured
        // again with the final, widest mWidth.
        for (i in 0 until count) {
            val child = getChildAt(i)

            if (child.visibility != View.GONE) {
                measureChild(child, widthMeasureSpec, heightMeasureSpec)
                totalWidth += child.measuredWidth + itemMarginSpace
                if (child.measuredHeight > maxHeight) {
                    maxHeight = child.measuredHeight
                }
            }
        }
        setMeasuredDimension(totalWidth - itemMarginSpace, maxHeight)
    }

    /**
     * Measures the child at its natural size from its layout params, then widens mWidth if this
     * child is wider; that width drives the second pass in onMeasure.
     */
    private fun measureChildrenMaxWidth(child: View, widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val lp = child.layoutParams
        val childWidthMeasureSpec = getChildMeasureSpec(widthMeasureSpec,
                paddingLeft + paddingRight, lp.width)
        val childHeightMeasureSpec = getChildMeasureSpec(heightMeasureSpec,
                paddingTop + paddingBottom, lp.height)
        child.measure(childWidthMeasureSpec, childHeightMeasureSpec)
        val measuredChildWidth = child.measuredWidth
        if (Log.isLoggable(loggerTag, Log.INFO)) {
            ("SketchLayout layoutparams width: " + lp.width + ", measureChildWidth: " + measuredChildWidth).toString()
        }
        mWidth = Math.max(mWidth, measuredChildWidth)
    }

}

inline fun ViewManager.sketchLayout(init: (@AnkoViewDslMarker SketchLayout).() -> Unit)
        = ankoView({ SketchLayout(it) }, theme = 0, init = init)
