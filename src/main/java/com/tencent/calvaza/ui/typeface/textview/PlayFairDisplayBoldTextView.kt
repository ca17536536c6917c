package com.tencent.calvaza.ui.typeface.textview

import android.content.Context
import android.util.AttributeSet
import com.qmuiteam.qmui.widget.textview.QMUISpanTouchFixTextView
import com.tencent.calvaza.font.FontRepo

/**
 * A text view set in Playfair Display bold. While that font is not ready yet the view keeps the typeface it
 * has, so text still shows.
 */
open class PlayFairDisplayBoldTextView : QMUISpanTouchFixTextView {

    constructor(context: Context) : super(context)

    constructor(context: Context, attributeSet: AttributeSet?) : super(context, attributeSet)

    constructor(context: Context, attributeSet: AttributeSet?, defStyleAttr: Int) : super(context, attributeSet, defStyleAttr)

    /**
     * Runs after the super constructor whichever constructor is used, so XML typeface attributes
     * are overridden here.
     */
    init {
        FontRepo.getTypefaceIfReady(FontRepo.FONT_NAME_PLAY_FAIR_DISPLAY_BOLD)?.let { typeface = it }
    }
}
