/*
 * A text view that sets its typeface to WRTypeface.SI_YUAN_SONG_TI in each of its three
 * constructors, so rows built in code and rows inflated from XML get the same font.
 */
package com.tencent.calvaza.ui

import android.content.Context
import android.util.AttributeSet

import com.qmuiteam.qmui.widget.textview.QMUISpanTouchFixTextView
import com.tencent.calvaza.util.WRUIUtil.WRTypeface

open class WRTypeFaceSiYuanSongTiTextView : QMUISpanTouchFixTextView {
    constructor(context: Context) : super(context) {
        typeface = WRTypeface.getTypeFace(WRTypeface.SI_YUAN_SONG_TI)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        typeface = WRTypeface.getTypeFace(WRTypeface.SI_YUAN_SONG_TI)
    }

    /**
     * The typeface is set after super returns, so it replaces any typeface the attributes or style
     * applied.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        typeface = WRTypeface.getTypeFace(WRTypeface.SI_YUAN_SONG_TI)
    }
}
