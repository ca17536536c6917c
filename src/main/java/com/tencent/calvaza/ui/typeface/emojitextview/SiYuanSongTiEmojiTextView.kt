package com.tencent.calvaza.ui.typeface.emojitextview

import android.content.Context
import android.util.AttributeSet
import com.tencent.calvaza.ui.emojicon.EmojiconTextView
import com.tencent.calvaza.font.FontRepo

/**
 * A text view set in Source Han Serif. While that font is not ready yet the view keeps the typeface it
 * has, so text still shows.
 */
open class SiYuanSongTiEmojiTextView : EmojiconTextView {

    constructor(context: Context) : super(context)

    constructor(context: Context, attributeSet: AttributeSet?) : super(context, attributeSet)

    constructor(context: Context, attributeSet: AttributeSet?, defStyleAttr: Int) : super(context, attributeSet, defStyleAttr)

    /**
     * Runs after the super constructor whichever constructor is used, so XML typeface attributes
     * are overridden here.
     */
    init {
        FontRepo.getTypefaceIfReady(FontRepo.FONT_NAME_SI_YUAN_SONG_TI_MEDIUM)?.let { typeface = it }
    }
}
