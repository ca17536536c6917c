/*
 * Emoji-capable text view that applies a font loaded from FontRepo, whichever of its three
 * constructors creates it.
 */
package com.tencent.calvaza.ui.typeface.emojitextview

import android.content.Context
import android.util.AttributeSet
import com.tencent.calvaza.font.FontRepo
import com.tencent.calvaza.ui.emojicon.EmojiconTextView

open class FangZhengYouSongEmojiTextView : EmojiconTextView {

    constructor(context: Context) : super(context) {

    }

    constructor(context: Context, attributeSet: AttributeSet?) : super(context, attributeSet) {

    }

    constructor(context: Context, attributeSet: AttributeSet?, int: Int) : super(context, attributeSet, int) {

    }

    /**
     * Runs after the superclass constructor, so it overrides any typeface set there, including
     * from XML attributes.
     */
    init {
        typeface = FontRepo.getTypeface("FZYouSJJW_509R_1.ttf")
    }
}
