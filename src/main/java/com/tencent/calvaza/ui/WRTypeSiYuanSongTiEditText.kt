/*
 * An emoji-capable edit text that sets its typeface to WRTypeface.SI_YUAN_SONG_TI in every
 * constructor, so typed and inflated text share the font. The class is final.
 */
package com.tencent.calvaza.ui

import android.content.Context
import android.util.AttributeSet

import com.tencent.calvaza.ui.emojicon.EmojiconEditText
import com.tencent.calvaza.util.WRUIUtil.WRTypeface

class WRTypeSiYuanSongTiEditText : EmojiconEditText {

    constructor(context: Context) : super(context) {
        typeface = WRTypeface.getTypeFace(WRTypeface.SI_YUAN_SONG_TI)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        typeface = WRTypeface.getTypeFace(WRTypeface.SI_YUAN_SONG_TI)
    }

    /**
     * Set after super, so it overrides any XML or style typeface.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        typeface = WRTypeface.getTypeFace(WRTypeface.SI_YUAN_SONG_TI)
    }
}
