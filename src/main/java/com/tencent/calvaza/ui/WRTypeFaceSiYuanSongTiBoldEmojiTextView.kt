/*
 * An emoji-capable text view that sets WRTypeface.SourceHanSerifCN_Bold in each of its three
 * constructors. It also turns off font padding, so the text box fits the line bounds without extra
 * font space.
 */
package com.tencent.calvaza.ui

import android.content.Context
import android.util.AttributeSet

import com.tencent.calvaza.ui.emojicon.EmojiconTextView
import com.tencent.calvaza.util.WRUIUtil.WRTypeface

open class WRTypeFaceSiYuanSongTiBoldEmojiTextView : EmojiconTextView {
    constructor(context: Context) : super(context) {
        includeFontPadding = false
        typeface = WRTypeface.getTypeFace(WRTypeface.SourceHanSerifCN_Bold)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        includeFontPadding = false
        typeface = WRTypeface.getTypeFace(WRTypeface.SourceHanSerifCN_Bold)
    }

    /**
     * Both settings come after super, so they override includeFontPadding or typeface values from
     * XML or the style.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        includeFontPadding = false
        typeface = WRTypeface.getTypeFace(WRTypeface.SourceHanSerifCN_Bold)
    }
}
