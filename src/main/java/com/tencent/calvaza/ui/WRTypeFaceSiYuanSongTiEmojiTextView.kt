/*
 * An emoji-capable text view that sets its typeface to WRTypeface.SI_YUAN_SONG_TI in each of its
 * three constructors, so code and XML inflation give the same font.
 */
package com.tencent.calvaza.ui

import android.content.Context
import android.util.AttributeSet

import com.tencent.calvaza.ui.emojicon.EmojiconTextView
import com.tencent.calvaza.util.WRUIUtil.WRTypeface

open class WRTypeFaceSiYuanSongTiEmojiTextView : EmojiconTextView {
    constructor(context: Context) : super(context) {
        typeface = WRTypeface.getTypeFace(WRTypeface.SI_YUAN_SONG_TI)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        typeface = WRTypeface.getTypeFace(WRTypeface.SI_YUAN_SONG_TI)
    }

    /**
     * The typeface is set after super returns, so it overrides any typeface from attributes or
     * style.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        typeface = WRTypeface.getTypeFace(WRTypeface.SI_YUAN_SONG_TI)
    }
}
