package com.tencent.calvaza.ui.emojicon

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText

/**
 * The edit text of the input screens (nickname, signature, book list title, review input). Emoji
 * typed or pasted are kept as the characters themselves and drawn by the system font at the text
 * size, so what is sent is exactly what was typed.
 */
open class EmojiconEditText : AppCompatEditText {
    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
}
