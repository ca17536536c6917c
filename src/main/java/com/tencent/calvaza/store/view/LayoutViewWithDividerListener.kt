/*
 * Groups a vlayout layout view that can draw a bottom divider with the listeners that switch it on
 * and off. DividerViewLayoutFactory creates DividerView instances. BindListener turns the divider
 * on in onBind and UnbindListener turns it off in onUnbind, and both ignore views that are not a
 * DividerView. The divider color and sizes are read from resources when each view is built.
 */
package com.tencent.calvaza.store.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import androidx.core.content.a
import com.alibaba.android.vlayout.e_2
import com.alibaba.android.vlayout.m.b_2
import com.tencent.calvaza.ui.R

class LayoutViewWithDividerListener {
    class DividerViewLayoutFactory: e_2 {
        override fun generateLayoutView(context: Context): DividerView {
            return DividerView(context)
        }
    }

    class DividerView(context: Context,
                attributeSet: AttributeSet? = null,
                defStyleAttr: Int = 0) : android.view.View(context, attributeSet, defStyleAttr) {
        private val mPaint = Paint().apply {
            style = Paint.Style.FILL
            color = a.a(context, R.color.config_color_separator)
        }
        private var mHasDivider = false
        private var mInsertHorizontal: Int = resources.getDimensionPixelSize(com.tencent.calvaza.aidl.R.dimen.content_padding_horizontal)
        private var mLineWidth: Int = resources.getDimensionPixelSize(com.tencent.calvaza.aidl.R.dimen.list_divider_height)


        override fun onDraw(canvas: Canvas) {
            super.onDraw(canvas)
            if (mHasDivider) {
                canvas.drawRect(mInsertHorizontal.toFloat(), (height - mLineWidth).toFloat(),
                        (width - mInsertHorizontal).toFloat(), height.toFloat(), mPaint)
            }
        }

        fun setHasDivider(hasDivider: Boolean) {
            // Redraws only when the flag actually changes.
            if (mHasDivider != hasDivider) {
                mHasDivider = hasDivider
                invalidate()
            }
        }
    }

    class BindListener : b_2.a {
        override fun onBind(layoutView: android.view.View, baseLayoutHelper: b_2) {
            (layoutView as? DividerView)?.setHasDivider(true)
        }
    }

    class UnbindListener {
        fun onUnbind(layoutView: android.view.View, baseLayoutHelper: b_2) {
            (layoutView as? DividerView)?.setHasDivider(false)
        }
    }
}
