/*
 * A tips panel that consumes every touch, so taps on it never reach the views behind it, and it
 * plays no click sound.
 */
package com.tencent.calvaza.storeSearch.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent

import com.qmuiteam.qmui.layout.QMUILinearLayout

class BookNotFoundTipsView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null,
                                                     defStyleAttr: Int = 0) : QMUILinearLayout(context, attrs, defStyleAttr) {

    init {
        this.isSoundEffectsEnabled = false
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        //拦截事件，防止使其他点击
        return true
    }

}
