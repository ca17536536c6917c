/*
 * Span-touch text view that sets a font loaded from FontRepo by file name, for every constructor
 * path.
 */
package com.tencent.calvaza.ui.typeface.textview

import android.content.Context
import android.util.AttributeSet
import com.qmuiteam.qmui.widget.textview.QMUISpanTouchFixTextView
import com.tencent.calvaza.font.FontRepo

open class FangZhengFangSongTextView : QMUISpanTouchFixTextView {

    constructor(context: Context) : super(context) {

    }

    constructor(context: Context, attributeSet: AttributeSet?) : super(context, attributeSet) {

    }

    constructor(context: Context, attributeSet: AttributeSet?, int: Int) : super(context, attributeSet, int) {

    }

    /**
     * Runs after the superclass constructor, so it overrides any typeface that XML attributes
     * applied there.
     */
    init {
        typeface = FontRepo.getTypeface("FZSKBXKK.TTF")
    }
}
