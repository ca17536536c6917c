/*
 * Measures like a QMUIConstraintLayout, except that the height spec first goes through
 * handleKeyBoard, which on some devices subtracts the area hidden at the bottom.
 */
package com.tencent.calvaza.home.view

import android.content.Context
import android.util.AttributeSet

import com.qmuiteam.qmui.layout.QMUIConstraintLayout

class KeyboardInsetConsumeConstraintLayout
@JvmOverloads
constructor(
        context: Context,
        attributes: AttributeSet? = null,
        defStyleAttr: Int = 0
) : QMUIConstraintLayout(context, attributes, defStyleAttr) {
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, handleKeyBoard(heightMeasureSpec))
    }

}
