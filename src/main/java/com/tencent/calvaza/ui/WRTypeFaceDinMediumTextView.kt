/*
 * Text view that starts with the Din_Medium face from WRUIUtil.WRTypeface instead of the inherited
 * typeface.
 */
package com.tencent.calvaza.ui

import android.content.Context
import android.util.AttributeSet

import com.qmuiteam.qmui.widget.textview.QMUISpanTouchFixTextView
import com.tencent.calvaza.util.WRUIUtil

open class WRTypeFaceDinMediumTextView : QMUISpanTouchFixTextView {
    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * Runs after the superclass constructor for all three constructors, so it replaces any
     * typeface set from XML attributes.
     */
    init {
        typeface = WRUIUtil.WRTypeface.getTypeFace(WRUIUtil.WRTypeface.Din_Medium)
    }
}
