/*
 * A text view that strips the extra font padding, passes itself and the black color resource to
 * cg.h, and applies the SourceHanSerifCN_Bold typeface from WRUIUtil.WRTypeface. The same three
 * steps run after every constructor, so a view made in code looks the same as one inflated from
 * layout XML. The class is open, so subclasses inherit this setup.
 */
package com.tencent.calvaza.ui

import android.content.Context
import android.util.AttributeSet

import androidx.core.content.a_2

import com.qmuiteam.qmui.widget.textview.QMUISpanTouchFixTextView
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.util.WRUIUtil

import org.jetbrains.anko.cg

open class WRTypeFaceSiYuanSongTiBoldTextView : QMUISpanTouchFixTextView {
    
    constructor(context: Context) : super(context) {
        // Without the font's extra top and bottom spacing, the text box fits the glyphs more
        // closely.
        setIncludeFontPadding(false)
        cg.h(this, a_2.o(context, R.color.black))
        // This runs after super, so it overrides any typeface the superclass or a style set.
        setTypeface(WRUIUtil.WRTypeface.getTypeFace(WRUIUtil.WRTypeface.SourceHanSerifCN_Bold))
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        setIncludeFontPadding(false)
        cg.h(this, a_2.o(context, R.color.black))
        setTypeface(WRUIUtil.WRTypeface.getTypeFace(WRUIUtil.WRTypeface.SourceHanSerifCN_Bold))
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        setIncludeFontPadding(false)
        cg.h(this, a_2.o(context, R.color.black))
        setTypeface(WRUIUtil.WRTypeface.getTypeFace(WRUIUtil.WRTypeface.SourceHanSerifCN_Bold))
    }
}
