/*
 * Text view that reads four drawable resource ids from its own XML attributes. It loads them
 * through Drawables.getDrawable and sets them as compound drawables at their intrinsic bounds. A
 * missing attribute reads as 0 and leaves that side empty. @JvmOverloads provides the constructors
 * that XML inflation needs.
 */
package com.tencent.calvaza.ui.base

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet

import androidx.annotation.DrawableRes

import com.tencent.calvaza.ui.R

class WRVectorDrawableTextView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : WRTextView(context, attrs, defStyleAttr) {

    init {
        val ta = context.obtainStyledAttributes(attrs, R.styleable.WRVectorDrawableTextView, defStyleAttr, 0)
        val left = ta.getResourceId(R.styleable.WRVectorDrawableTextView_vectorDrawable_drawableLeft, 0).getDrawable()
        val top = ta.getResourceId(R.styleable.WRVectorDrawableTextView_vectorDrawable_drawableTop, 0).getDrawable()
        val right = ta.getResourceId(R.styleable.WRVectorDrawableTextView_vectorDrawable_drawableRight, 0).getDrawable()
        val bottom = ta.getResourceId(R.styleable.WRVectorDrawableTextView_vectorDrawable_drawableBottom, 0).getDrawable()
        setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom)
        // The attributes must all be read before recycle, since the TypedArray cannot be used
        // after it.
        ta.recycle()
    }

    private fun @receiver:DrawableRes Int.getDrawable(): Drawable? {
        // Ids of 0 or below mean the attribute was unset and give no drawable.
        return if (this <= 0) null else  Drawables.getDrawable(context, this)
    }
}
