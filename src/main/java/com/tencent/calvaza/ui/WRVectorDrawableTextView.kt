/*
 * A text view that reads four drawable resource ids from its styleable attributes and sets each
 * one as a compound drawable at its intrinsic size. Sides with no id get no drawable.
 */
package com.tencent.calvaza.ui

import android.content.Context
import android.content.res.TypedArray
import android.graphics.drawable.Drawable
import android.util.AttributeSet

import com.tencent.calvaza.eink.R

import kotlin.jvm.JvmOverloads

class WRVectorDrawableTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr : Int = 0) : WRTextView(context, attrs, defStyleAttr) {
    init {
        val a : TypedArray = context.obtainStyledAttributes(attrs, R.styleable.WRVectorDrawableTextView, defStyleAttr, 0)
        // The styleable indices are not in side order. Left is 1, top 3, right 2 and bottom 0, so
        // changing the mapping means checking the attribute order.
        val left = getDrawable(a.getResourceId(1, 0))
        val top = getDrawable(a.getResourceId(3, 0))
        val right = getDrawable(a.getResourceId(2, 0))
        val bottom = getDrawable(a.getResourceId(0, 0))
        this.setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom)
        // Releases the TypedArray once all four ids have been read.
        a.recycle()
    }

    private fun getDrawable(resId : Int) : Drawable? {
        // An attribute that is not set returns the default 0, which becomes null, so that side
        // stays empty.
        return if (resId > 0) {
            Drawables.getDrawable(context, resId)
        } else {
            null
        }
    }
}
