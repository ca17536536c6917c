/*
 * Draws a vertical gradient over the bottom of a WRQQFaceView after its content, fading by default
 * from transparent to opaque white. The mask height, colours and on/off switch are properties
 * whose setters invalidate, so the next draw uses the new values.
 */
package com.tencent.calvaza.ui.qqface

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet

import com.qmuiteam.qmui.d.f

import kotlin.math.max

class EndMaskQQFaceView : WRQQFaceView {
    private val mGradientDrawable: GradientDrawable

    var mMaskHeight: Int = f.t(context, 96)
        set(value) {
            field = value
            invalidate()
        }

    var mMaskColors: IntArray = intArrayOf(
            Color.argb(0, 255, 255, 255),
            Color.argb(255, 255, 255, 255),)
        set(value) {
            field = value
            invalidate()
        }

    var isMaskEnabled: Boolean = true
        set(value) {
            field = value
            invalidate()
        }

    init {
        mGradientDrawable = GradientDrawable().apply {
            orientation = GradientDrawable.Orientation.TOP_BOTTOM
        }
    }


    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    )

    /**
     * Runs after super so the mask covers the drawn content. The top is clamped at 0: with a
     * height of 200 and a mask of 96 it spans 104 to 200, while a 60-pixel view is covered
     * entirely.
     */
    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)
        if (isMaskEnabled) {
            mGradientDrawable.colors = mMaskColors
            mGradientDrawable.setBounds(
                0,
                max(0, height - mMaskHeight),
                width,
                height
            )
            mGradientDrawable.draw(canvas)
        }
    }

}
