/*
 * Emoji-capable text view that applies a font loaded from FontRepo, whichever of its three
 * constructors creates it.
 */
package com.tencent.calvaza.ui.typeface.emojitextview

import android.content.Context
import android.util.AttributeSet
import com.tencent.calvaza.font.FontRepo
import com.tencent.calvaza.ui.emojicon.EmojiconTextView

open class FangZhengFangSongEmojiTextView : EmojiconTextView {

    constructor(context: Context) : super(context) {

    }

    constructor(context: Context, attributeSet: AttributeSet?) : super(context, attributeSet) {

    }

    constructor(context: Context, attributeSet: AttributeSet?, int: Int) : super(context, attributeSet, int) {

    }

    /**
     * Init blocks run after the superclass constructor, so this replaces any typeface applied
     * there, including from XML attributes.
     */
    init {
        typeface = FontRepo.getTypeface("FZSKBXKK.TTF")
    }
}
